package com.rentedex.cmp.lib_screendisplay

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.hpplay.sdk.source.api.LelinkPlayer
import com.hpplay.sdk.source.browse.api.LelinkServiceManager
import java.lang.ref.WeakReference

/** Screen casting: searches for cast receivers and casts the screen to the one chosen. */
open class DeviceSearchActivity : AppCompatActivity() {
    companion object {
        /** The running cast, stopped by ScreenDisplayUtil.stopDisplay. */
        @JvmField
        var player: WeakReference<LelinkPlayer>? = null

        /** The floating icon shown while casting. */
        @JvmField
        var floatIcon: WeakReference<View>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val status = TextView(this).apply { text = "正在搜索投屏设备…" }
        val receivers = ListView(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(status)
            addView(receivers)
        })
        LelinkServiceManager.getInstance(applicationContext).browse { found ->
            status.text = if (found.isEmpty()) "没有找到投屏设备" else "选择投屏设备"
            receivers.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, found)
            receivers.setOnItemClickListener { _, _, position, _ ->
                val cast = LelinkPlayer(found[position])
                cast.start()
                player = WeakReference(cast)
                finish()
            }
        }
    }
}

/** The same search on a pad. */
class DeviceSearchPadActivity : DeviceSearchActivity()

/** Asks again at once when the user refused before. */
class StartScreenDisplayRationale : com.yanzhenjie.permission.RationaleListener {
    override fun showRequestPermissionRationale(requestCode: Int, rationale: com.yanzhenjie.permission.Rationale) {
        rationale.resume()
    }
}
