package com.ralvalix.driver.ui.main.more.profile

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The image files of the profile photo and the other camera captures: the callers (the home
 * screen's profile web page, the face-mask check and the trip screen) only use these file helpers.
 */
class CropActivity {

    companion object {
        /** A new, empty JPEG file in the app's pictures folder (its cache when that is missing). */
        @JvmStatic
        fun createFile(context: Context): File {
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.cacheDir
            dir.mkdirs()
            val stamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
            return File.createTempFile("IMG_$stamp", ".jpg", dir)
        }

        /** The content URI other apps (the camera, the web page's upload) may read or write [file] through. */
        @JvmStatic
        fun getFileUri(context: Context, file: File): Uri =
            FileProvider.getUriForFile(context, context.packageName + ".provider", file)

        /** The URI of a new image file, for the camera to write its picture to. */
        @JvmStatic
        fun createImageUri(context: Context): Uri = getFileUri(context, createFile(context))
    }
}
