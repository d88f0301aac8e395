/*
 * Shows an event page or its leaderboard in a WebView and connects the page back to native
 * screens. onViewCreated builds the URL, installs the WebView client, the "JSBridge" script
 * interface and pull-to-refresh, and then loads the page. Links the page opens become deep-link
 * intents where one resolves. The page's close and share messages go to EventsActivity or to the
 * presenter. Back presses walk the WebView history first and then leave for the events screen.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.ralvalix.driver.ui.events.EventsActivity
import global.taas.wez.driver.R
import javax.inject.Inject

class FeedDetailFragment @Inject constructor() : BaseAppFragment<FeedDetailViewModel>() {
    @JvmField
    @Inject
    var baseUrl: String? = null

    override val layoutId: Int
        get() = R.layout.feed_detail_frag

    override fun isHandlingBack(): Boolean {
        if(requireView().findViewById<WebView>(ViewIds.wvContent).canGoBack()) {
            requireView().findViewById<WebView>(ViewIds.wvContent).goBack()
        }
        else {
            openEventsActivity()
        }
        // Both branches return true, so the host never runs its own back handling.
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun openEventsActivity() {
        startActivityForResult(
            Intent(
                requireActivity(),
                EventsActivity::class.java
            ), 1
        )
        activity?.finish()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swFeed)
            .layoutParams as ViewGroup.MarginLayoutParams
        ).also {
            // Pushes the refresh layout down by the status bar's height so the page starts below
            // it.
            it.topMargin = DialogBuilderFactory.getStatusBarHeight(requireActivity())
        }

        val eventId = activity?.intent?.getStringExtra("eventId")
        // This is null when there is no activity; the comparison with true below treats null, like
        // a missing extra, as the detail page.
        val toLeaderBoard = activity?.intent?.getBooleanExtra("toLeaderBoard", false)
        val userId = presenter!!.getUserId() ?: ""
        // A non-empty injected baseUrl is loaded as is. Otherwise the URL is built on the root
        // server, for example the leaderboard path when toLeaderBoard is true, carrying
        // userType=driver, eventId and userId, which is empty when the presenter has none.
        val subPath = baseUrl.takeIf { it.isNullOrEmpty().not() } ?: run {
            val rootServer = presenter!!.getRootServer()

            if (toLeaderBoard == true) "${rootServer}leaderboard?userType=driver&eventId=${eventId}&userId=${userId}"
            else "${rootServer}events-detail?userType=driver&eventId=${eventId}&userId=${userId}"
        }

        if (subPath == null) return

        requireView().findViewById<WebView>(ViewIds.wvContent).let {
            DialogBuilderFactory.setupWebView(it)
        }
        requireView().findViewById<WebView>(ViewIds.wvContent)
            .webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                requireView().findViewById<WebView>(ViewIds.wvContent).let {
                    DialogBuilderFactory.showWebView(it)
                }
                super.onPageStarted(view, url, favicon)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                val mUrl = url?.O0()?.toString()
                val deepLink = mUrl.resolveDeepLink(requireActivity())

                // Returning true after starting the resolved intent stops the WebView from loading
                // the URL; returning false lets it load normally.
                deepLink?.let {
                    startActivity(it)
                    return true
                }
                return false
            }
        }

        requireView().findViewById<WebView>(ViewIds.wvContent)
            .loadUrl(subPath)

        // receives the actions the page posts through the "JSBridge" interface
        class FeedDetailJsBridge(val eventId: String?) {
            // Only annotated methods can be called from page script, and they run off the UI
            // thread, which is why onViewShown is posted through runOnUiThread.
            @JavascriptInterface
            fun showMessageInNative(message: String) {
                // A message that is not valid JSON makes Gson throw here; an action that matches
                // none of the three cases is ignored.
                val eventCloseModel =
                    Gson().fromJson(message, EventMessage::class.java)


                when (eventCloseModel.action) {
                    "closeEventUIView" ->
                        openEventsActivity()

                    "shareEventUIView" -> {
                        val url = eventCloseModel.shareUrl

                        val referral = presenter!!.getReferralCode()

                        // The app, referral and user-type parameters are appended only to a
                        // non-empty share URL; a null or empty one is passed on unchanged.
                        val share = if (url.isNullOrEmpty().not()) "$url&appId=sampleapp_d&referralCode=$referral&userType=driver" else url

                        activity?.runOnUiThread {
                            onViewShown()
                        }

                        presenter!!.shareLink(share, this.eventId, activity = requireActivity())

                    }

                    "shareLeaderboardView" -> {
                        val url = eventCloseModel.shareUrl
                        val referral: String

                        val share = if (url.isNullOrEmpty()) {
                            url

                        } else {
                            referral = presenter!!.getReferralCode()
                            val _url = "$url&appId=sampleapp_d&referralCode=$referral"
                            // userType=driver is added only when it is absent. For example,
                            // "p?id=1" with referral R becomes
                            // "p?id=1&appId=sampleapp_d&referralCode=R&userType=driver".
                            if (_url.contains("userType=driver")) _url else "$_url&userType=driver"
                        }

                        activity?.runOnUiThread {
                            onViewShown()
                        }

                        presenter!!.shareLink(share, this.eventId, "leaderboard", requireActivity())


                    }
                }
            }
        }

        // Every share made through this bridge reports the eventId captured here.
        requireView().findViewById<WebView>(ViewIds.wvContent)
            .addJavascriptInterface(FeedDetailJsBridge(eventId), "JSBridge")

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swFeed).let {
            it.setColorSchemeResources(R.color.colorPrimary)
            it.setOnRefreshListener {
                requireView().findViewById<WebView>(ViewIds.wvContent)
                    .reload()

                // The spinner is cleared as soon as the reload is requested, not when the page
                // finishes loading.
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.swFeed).isRefreshing = false
            }
        }
    }
}
