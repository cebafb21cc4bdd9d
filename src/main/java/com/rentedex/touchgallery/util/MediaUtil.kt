package com.rentedex.touchgallery.util

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import java.io.File

/** Copies pictures and videos into the device's shared Pictures and Movies folders, where the gallery finds them. */
object MediaUtil {
    fun savePictrueToGallary(context: Context, path: String?) = save(context, path, Environment.DIRECTORY_PICTURES)

    fun saveVideoToGallary(context: Context, path: String?) = save(context, path, Environment.DIRECTORY_MOVIES)

    /** The copy, or null when there is no such file. */
    private fun save(context: Context, path: String?, folder: String): File? {
        val file = File(path ?: return null)
        if (!file.isFile) return null
        val dir = Environment.getExternalStoragePublicDirectory(folder)
        dir.mkdirs()
        val copy = file.copyTo(File(dir, file.name), true)
        MediaScannerConnection.scanFile(context, arrayOf(copy.path), null, null)
        return copy
    }
}
