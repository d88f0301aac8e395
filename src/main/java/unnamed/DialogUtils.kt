package unnamed

import android.annotation.SuppressLint
import android.webkit.WebView
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Small helpers shared by dialogs and the JSON readers of the booking models. Only the JSON
 * look-up is here so far.
 */
object DialogUtils {

    /**
     * The value of [key] in [json], or null when the object is null, the key is missing, or its
     * value is JSON null.
     */
    @JvmStatic
    fun getJsonElement(json: JsonObject?, key: String): JsonElement? {
        val element = json?.get(key) ?: return null
        return if (element.isJsonNull) null else element
    }

    /** Lets [webView] run the page's scripts and keep its storage, as the app's web pages need. */
    @SuppressLint("SetJavaScriptEnabled")
    @JvmStatic
    fun setUpWebView(webView: WebView) {
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
    }
}
