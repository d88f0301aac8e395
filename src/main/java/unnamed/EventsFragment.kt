/*
 * Shows the server's events page in a WebView. Links that map to an app screen open that screen
 * instead of loading in the page.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ralvalix.driver.Header
import global.taas.wez.driver.R
import javax.inject.Inject

/** The events (quests) page of the server; an event's link opens it in its own screen. */
class EventsFragment @Inject constructor() : BaseAppFragment<EventsViewModel>() {

    override val layoutId: Int = R.layout.events_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyHeader(view.findViewById<Header>(R.id.header)!!)
        setTitleResource(R.string.events_title)
        val web = view.findViewById<WebView>(R.id.wvEvents)!!
        DialogBuilderFactory.setupWebView(web)
        web.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // A link with no app screen makes this return false, so the WebView loads it
                // itself. A resolved link starts its screen and returns true, which keeps the page
                // where it is.
                val intent = url.resolveDeepLink(requireActivity()) ?: return false
                startActivity(intent)
                return true
            }
        }
        web.loadUrl(presenter!!.getEventsUrl())
    }
}
