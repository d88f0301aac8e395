package unnamed

import android.annotation.SuppressLint
import android.webkit.WebView

/** Dialog and web view helpers shared by the screens. */
object DialogBuilderFactory {

    /** Readies a web view for the fleet's pages: scripts and local storage on, pages fit the width. */
    @SuppressLint("SetJavaScriptEnabled")
    @JvmStatic
    fun setupWebView(webView: WebView) {
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
    }
}
