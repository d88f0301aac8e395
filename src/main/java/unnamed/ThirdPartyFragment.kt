package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import global.taas.wez.driver.R
import javax.inject.Inject

/**
 * The e-wallet's payment page (the "TopUpGCashResponse" extra). When the page sends the driver on
 * to another site (back to the fleet, once paid), that address goes back to the top-up as
 * "new3rdUrl", which sends it to the server to finish the payment.
 */
class ThirdPartyFragment @Inject constructor() : BaseAppFragment<ThirdPartyViewModel>() {

    override val layoutId = R.layout.third_party_frag

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val page = activity?.intent?.getSerializableExtra("TopUpGCashResponse") as? ThirdPartyResponse.Url3rd
        val url = page?.url
        if (url.isNullOrEmpty()) {
            activity?.finish()
            return
        }
        val host = Uri.parse(url).host
        val webView = view.findViewById<WebView>(R.id.wvContent)!!
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val next = request.url.toString()
                if (request.url.host == host) return false
                activity?.run {
                    setResult(Activity.RESULT_OK, Intent().putExtra("new3rdUrl", next))
                    finish()
                }
                return true
            }
        }
        webView.loadUrl(url)
    }
}
