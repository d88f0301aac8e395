package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.webkit.WebView

/** Window and web-view set-up shared by the screens. */
object DialogBuilderFactory {

    /** The height of the status bar, 0 when the system has none. */
    @JvmStatic
    fun getStatusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }

    /** Lets the web view run the page's scripts and keep its storage. */
    @JvmStatic
    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
    }

    @JvmStatic
    fun showWebView(webView: WebView) {
        webView.visibility = View.VISIBLE
    }
}
