/*
 * Lists a conversation's picture and GIF messages and lets the user open, download, choose and
 * delete them. The activity owns the shared state: the item list, the selecting flag and the
 * adapter. The adapter and the listener classes reach back into that state through their
 * references. A picture tap goes through PictureClickListener and any other item through
 * DownloadClickListener. The Ui Runnables write an item's download progress and refresh the list,
 * and DeleteConfirmListener removes the chosen items after the IM deletes them.
 */
package com.rentedex.rongyun.activity

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.rentedex.cmp.R
import com.rentedex.cmp.downloadManagement.DownloadedFileInfoManager
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout
import com.rentedex.rongyun.utile.FromGetter
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.GIFMessage
import io.rong.message.ImageMessage
import io.rong.message.MediaMessageContent

/** The full-size picture: its address on the file server. */
fun ImageMessage.getLargeImageUri(): Uri? = remoteUri

/**
 * The pictures of a conversation (extras targetId, conversationType), newest first. A tap opens a picture or
 * downloads other media; "选择" starts choosing, and the chosen ones are saved to the gallery or deleted.
 */
class MultiPictureActivity : Activity() {
    /** A media message: type 1 picture, 2 video, 3 other media; progress of its download, -1 failed. */
    class ItemInfo(val message: Message, val type: Int) {
        /**
         * Toggled by a tap only while selecting, and cleared on every item when selecting ends.
         */
        var isSelected = false
        /**
         * 0 means not started, 1–99 is shown as a percentage, 100 means done and -1 means failed.
         * getView reads it for each row.
         */
        var progress = 0
    }

    /**
     * Filled by the load in onCreate and shrunk only by a confirmed delete. Rows and listeners
     * index into it by position.
     */
    val lists = mutableListOf<ItemInfo>()
    lateinit var titledLL: TitledLinearLayout
    /**
     * Switches row taps from opening or downloading to toggling the item's mark.
     */
    var selecting = false
    lateinit var adapter: MediaAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_picture)
        titledLL = findViewById(R.id.multi_picture_title)
        titledLL.titleTv.setText(R.string.multi_picture_title)
        titledLL.backLL.setOnClickListener { finish() }
        val bar = findViewById<View>(R.id.ll_multi_picture_bar)
        titledLL.rightDefaultTv.visibility = View.VISIBLE
        titledLL.rightDefaultTv.setText(R.string.select)
        titledLL.rightDefaultTv.setOnClickListener {
            selecting = !selecting
            // Leaving selection clears every mark, so the next selection starts empty.
            if (!selecting) lists.forEach { it.isSelected = false }
            titledLL.rightDefaultTv.setText(if (selecting) R.string.cancel else R.string.select)
            bar.visibility = if (selecting) View.VISIBLE else View.GONE
            adapter.notifyDataSetChanged()
        }
        findViewById<View>(R.id.tv_multi_picture_save).setOnClickListener(DownloadAllClick(this))
        findViewById<View>(R.id.tv_multi_picture_delete).setOnClickListener(DeleteClick(this))
        adapter = MediaAdapter(this)
        findViewById<ListView>(R.id.lv_multi_picture).adapter = adapter
        // A missing extra falls back to PRIVATE. A name that is not a ConversationType constant
        // makes valueOf throw IllegalArgumentException.
        val type = Conversation.ConversationType.valueOf(intent.getStringExtra("conversationType") ?: "PRIVATE")
        // Int.MAX_VALUE as the count asks for every message the IM returns.
        RongIMClient.getInstance().getLatestMessages(type, intent.getStringExtra("targetId"), Int.MAX_VALUE,
            object : RongIMClient.ResultCallback<List<Message>>() {
                override fun onSuccess(messages: List<Message>) {
                    messages.forEach {
                        // Only picture and GIF contents become items; other contents are skipped.
                        // A GIF is type 3, so a tap downloads it rather than opening it.
                        when (it.content) {
                            is ImageMessage -> lists.add(ItemInfo(it, 1))
                            is GIFMessage -> lists.add(ItemInfo(it, 3))
                        }
                    }
                    adapter.notifyDataSetChanged()
                }

                // A failed load leaves the list empty.
                override fun onError(errorCode: RongIMClient.ErrorCode) {
                }
            })
    }
}

/** The rows: what each item is, whether it is chosen, how far its download got. */
class MediaAdapter(val activity: MultiPictureActivity) : BaseAdapter() {
    override fun getCount() = activity.lists.size
    override fun getItem(position: Int) = activity.lists[position]
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val info = activity.lists[position]
        // Rows are plain TextViews. A recycled row keeps its padding, and only its text and click
        // listener are set again.
        val row = convertView as? TextView ?: TextView(activity).apply { setPadding(24, 24, 24, 24) }
        val media = info.message.content as MediaMessageContent
        // The order decides the label: a failure (-1) wins, then a file already recorded under its
        // media URL, then a percentage. For example, progress 100 with no record yet shows
        // nothing, and so does progress 0.
        val state = when {
            info.progress < 0 -> activity.getString(R.string.download_manager_failed)
            media.mediaUrl != null && DownloadedFileInfoManager.getDownloadedFile(media.mediaUrl.toString()) != null ->
                activity.getString(R.string.media_downloaded)
            info.progress in 1..99 -> "${info.progress}%"
            else -> ""
        }
        // The check box appears only while selecting.
        val mark = if (!activity.selecting) "" else if (info.isSelected) "☑ " else "☐ "
        // Type 1 is labelled as a picture and every other type as other media. The name is the
        // last path segment of the local file, else of the media URL, else empty.
        row.text = "$mark${activity.getString(if (info.type == 1) R.string.media_picture else R.string.media_other)} " +
                "${media.localPath?.lastPathSegment ?: media.mediaUrl?.lastPathSegment ?: ""} $state"
        // Holds the row's position at bind time. The picture listener reads the item from the list
        // again when tapped.
        val holder = MediaHolder(this, position)
        row.setOnClickListener {
            when {
                activity.selecting -> {
                    info.isSelected = !info.isSelected
                    notifyDataSetChanged()
                }
                info.type == 1 -> PictureClickListener(holder).invoke(it)
                else -> DownloadClickListener(this, info).invoke(it)
            }
        }
        return row
    }
}

class MediaHolder(val adapter: MediaAdapter, val position: Int)

/** Opens the picture in the gallery viewer, labelled with who sent it. */
class PictureClickListener(val holder: MediaHolder) : (View) -> Unit {
    override fun invoke(view: View) {
        val message = holder.adapter.activity.lists[holder.position].message
        val image = message.content as ImageMessage
        // The local copy is preferred over the server's. With neither, the tap does nothing.
        val uri = image.localPath ?: image.remoteUri ?: return
        FromGetter(message).get(PictureOpenCallback(this, uri))
    }
}

/** Downloads the item's file, showing the progress on its row. */
class DownloadClickListener(val adapter: MediaAdapter, val info: MultiPictureActivity.ItemInfo) : (View) -> Unit {
    override fun invoke(view: View) {
        // Progress, success and error are reported to an AdapterDownloadCallback that holds this
        // listener.
        RongIM.getInstance().downloadMediaMessage(info.message, AdapterDownloadCallback(this))
    }
}

/**
 * Writes a reported percentage into the listener's item and redraws the list.
 */
class AdapterDownloadProgressUi(private val callback: AdapterDownloadCallback, private val progress: Int) : Runnable {
    override fun run() {
        callback.listener.info.progress = progress
        callback.listener.adapter.notifyDataSetChanged()
    }
}

/**
 * Sets the item to 100. getView then shows no state text unless the file is recorded as
 * downloaded.
 */
class AdapterDownloadSuccessUi(private val callback: AdapterDownloadCallback) : Runnable {
    override fun run() {
        callback.listener.info.progress = 100
        callback.listener.adapter.notifyDataSetChanged()
    }
}

/**
 * Sets the item to -1. getView shows this as the failed text, ahead of any other state.
 */
class AdapterDownloadErrorUi(private val callback: AdapterDownloadCallback) : Runnable {
    override fun run() {
        callback.listener.info.progress = -1
        callback.listener.adapter.notifyDataSetChanged()
    }
}

/** Once the file is recorded among the downloaded ones, its row says so. */
class AdapterDownloadSuccessRecord(private val callback: AdapterDownloadCallback, private val message: Message?) : (Boolean) -> Unit {
    override fun invoke(recorded: Boolean) {
        // A false result changes nothing. The refresh is posted to the UI thread because Android
        // views may only be changed there.
        if (recorded) callback.listener.adapter.activity.runOnUiThread { callback.listener.adapter.notifyDataSetChanged() }
    }
}

/** Deletes the chosen items once the user confirms (button 0); the IM's conversation hears of it. */
class DeleteConfirmListener(private val click: DeleteClick) : com.rentedex.cmp.m3_base.utils.CMPDialogUtil.DilagOnClickButton() {
    override fun buttonOnClick(dialog: android.app.Dialog, index: Int) {
        dialog.dismiss()
        // Any button other than the first only closes the dialog.
        if (index != 0) return
        val activity = click.activity
        // The chosen items are captured before the call, so the same ones are removed from the
        // list when it succeeds.
        val chosen = activity.lists.filter { it.isSelected }
        RongIM.getInstance().deleteMessages(chosen.map { it.message.messageId }.toIntArray(), object : RongIMClient.ResultCallback<Boolean>() {
            override fun onSuccess(deleted: Boolean) {
                // Only a successful delete removes the items. On error the list and the marks stay
                // as they are.
                activity.lists.removeAll(chosen)
                // With selecting on, this click ends it the same way a user tap does: it clears
                // the marks, hides the bar and refreshes the rows.
                activity.titledLL.rightDefaultTv.performClick()
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
            }
        })
    }
}
