package unnamed

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/** Where a picked file lies. */
object FileUtils {

    /**
     * The file path of [uri]: the path of a file URI, or a copy in the app's cache of a content
     * URI's data (named after its display name); null when it can't be read.
     */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        if (ContentResolver.SCHEME_CONTENT != uri.scheme) return null
        return try {
            val name = displayName(context, uri) ?: uri.lastPathSegment ?: return null
            val file = File(context.cacheDir, File(name).name)
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { source -> file.outputStream().use { source.copyTo(it) } }
            file.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    /** The package of the app that serves [uri] (its authority's provider), or its authority. */
    @JvmStatic
    fun getProvider(context: Context, uri: Uri): String? {
        val authority = uri.authority ?: return null
        return context.packageManager.resolveContentProvider(authority, 0)?.packageName ?: authority
    }

    private fun displayName(context: Context, uri: Uri): String? =
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
}
