/*
 * Receives files shared into the app and copies each one into a share_cache directory before
 * closing itself. onCreate turns a VIEW, SEND or SEND_MULTIPLE intent into the static fileUris
 * list, empties the cache directory, sets fileCopying and copies in a background block. That block
 * replaces an entry with a file URI whenever FileProviderUtil returns a file. A main-thread poll
 * checks fileCopying and finishes the screen once it is false. Companion state is shared by all
 * instances, so a new share cancels the previous poll, and only the latest share's copy clears the
 * flag.
 */
package com.rentedex.cmp.ui.main

import android.app.Activity
import android.content.res.Resources
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.rentedex.cmp.R
import com.rentedex.cmp.common.extentions.logD
import com.rentedex.cmp.common.extentions.doInBackground
import com.rentedex.cmp.common.extentions.intervalUntilSuccessOnMain
import com.rentedex.cmp.common.extentions.toast
import com.rentedex.cmp.common.utils.FileProviderUtil
import com.rentedex.cmp.m3_base.skinlibrary.skins.SkinResource
import io.reactivex.disposables.Disposable
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean

class ShareReceiveActivity : AppCompatActivity() {
    companion object {
        /**
         * This lateinit property throws if read before any share has set it. After copying, each
         * entry is a file URI where a copy was made and the original URI otherwise.
         */
        lateinit var fileUris: ArrayList<Uri>
        val fileCopying = AtomicBoolean(false)
        /**
         * Handle of the running poll; it is static so a later instance can dispose an earlier
         * one's poll.
         */
        var dispose: Disposable? = null

        /**
         * Any exception is printed and swallowed, and a null input stream returns at once, so
         * callers get no signal of failure.
         */
        fun copyFile(activity: Activity, srcUri: Uri, dstFile: File) {
            try {
                val inputStream = activity.contentResolver.openInputStream(srcUri) ?: return
                val outputStream = FileOutputStream(dstFile)
                copyStream(inputStream, outputStream)
                inputStream.close()
                outputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @Throws(Exception::class, IOException::class)
        fun copyStream(input: InputStream, output: OutputStream): Int {
            val bufSize = 2 * 1024

            var retval = 0
            val buf = ByteArray(bufSize)
            val bin = BufferedInputStream(input, bufSize)
            val bout = BufferedOutputStream(output, bufSize)

            try {
                var len = bin.read(buf, 0, buf.size)
                while (len != -1) {
                    bout.write(buf, 0, len)
                    retval += len
                    len = bin.read(buf, 0, buf.size)
                }

                bout.flush()
            } finally {
                try {
                    bout.close()
                } catch (e: IOException) {
                }

                try {
                    bin.close()
                } catch (e: IOException) {
                }

            }

            return retval
        }
    }

    var skinResources: Resources? = null

    /**
     * Wraps the real resources in SkinResource once and reuses the wrapper; the getter calls super
     * so it reaches the unwrapped resources instead of recursing into this override.
     */
    override fun getResources(): Resources {
        if (skinResources == null)
            skinResources = SkinResource(object : SkinResource.OriginResourceGetter {
                override fun get(): Resources {
                    return super@ShareReceiveActivity.getResources()
                }
            })
        return skinResources!!
    }

    override fun finish() {
        super.finish()

        // Every exit path goes through finish, so the screen closes with no animation.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // VIEW takes the URI from data and SEND takes one from EXTRA_STREAM, while SEND_MULTIPLE
        // takes a list from EXTRA_STREAM; any other action finishes with no message.
        if (Intent.ACTION_VIEW == intent?.action) {
            val fileUri = intent.data
            if (fileUri == null) {
                toast(resources.getString(R.string.share_failed_null))
                finish()
                return
            }
            fileUris = arrayListOf<Uri>(fileUri)
        } else if (Intent.ACTION_SEND == intent?.action) {
            val fileUri = intent.getParcelableExtra<Uri?>(Intent.EXTRA_STREAM)
            if (fileUri == null) {
                toast(resources.getString(R.string.share_failed_null))
                finish()
                return
            }
            fileUris = arrayListOf<Uri>(fileUri)
        } else if (Intent.ACTION_SEND_MULTIPLE == intent?.action) {
            val imageUris = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
            if (imageUris == null) {
                toast(resources.getString(R.string.share_failed_null))
                finish()
                return
            }
            // Assigned before the count checks, so an empty or oversized list still replaces
            // fileUris even though the screen then finishes.
            fileUris = imageUris
            if (imageUris.size == 0) {
                toast(resources.getString(R.string.share_failed_null))
                finish()
                return
            }
            // Nine files is the limit: 9 proceed, while 10 show the over-count message.
            if (imageUris.size > 9) {
                toast(resources.getString(R.string.share_error_over_count))
                finish()
                return
            }
        } else {
            finish()
            return
        }

        // listFiles returns null when the directory is missing, and then nothing is deleted; a
        // non-empty subdirectory cannot be removed by delete and stays.
        File(externalCacheDir ?: cacheDir, "share_cache/").listFiles()?.forEach { it.delete() }

        // Set before the background block starts, so the first poll below already sees a copy in
        // progress.
        fileCopying.set(true)
        // This share's own list: a later share replaces fileUris while this copy may still run.
        val uris = fileUris
        doInBackground {
            var count = 0
            uris.forEachIndexed { index, uri ->
                try {
                    // 创建分享缓存目录
                    val cacheFile = File(externalCacheDir ?: cacheDir, "share_cache/")
                    if (!cacheFile.exists()) {
                        cacheFile.mkdirs()
                    }
                    // A null file or an exception leaves the original URI in place. A returned
                    // file replaces the entry in the same list that fileUris points to while this
                    // is the latest share.
                    var file =
                        FileProviderUtil.getFileFromConntentUri(uri, this@ShareReceiveActivity, cacheFile)
                    if (file != null) {
                        uris.set(index, Uri.fromFile(file))
                    }
                    logD { "try  get  path: ${uris[index].path}" }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Counted for failures too, so the flag still clears after the last item; only
                // the latest share's copy clears it.
                count++
                if (count == uris.size && uris === fileUris) {
                    fileCopying.set(false)
                }
            }
        }

        var showUploading = false
        // Disposes the poll left by an earlier instance, so only this share's poll can finish a
        // screen.
        if (dispose != null && !dispose!!.isDisposed) {
            dispose?.dispose()
        }

        // The block returns false while copying goes on and true after finishing the screen, which
        // ends the repeats; the fourth argument stores the new handle in dispose.
        intervalUntilSuccessOnMain(500, true, null, { dispose = it }) {
            // 文件仍在复制时继续轮询
            if (fileCopying.get()) {
                showUploading = true
                false
            } else {
                finish()
                true
            }
        }
    }
}
