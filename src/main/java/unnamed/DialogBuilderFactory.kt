package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import global.taas.wez.driver.R

/** Window, web-view and text-view drawable set-up shared by the screens. */
object DialogBuilderFactory {

    /** [amount] in the currency [currencyISO] (the name BookDetailFragment2 calls [CurrencyFormatter.format] by). */
    @JvmStatic
    fun formatAmount(amount: Double, currencyISO: String?): String = CurrencyFormatter.format(currencyISO, amount)

    /** A distance in metres as the driver reads it: in miles when [unit] is "mi", else in kilometres. */
    @JvmStatic
    fun formatDistance(context: Context, metres: Double, unit: String?): String =
        if ("mi".equals(unit, true)) context.getString(R.string.distance_mi, metres / 1609.344)
        else context.getString(R.string.distance_km, metres / 1000)

    /**
     * The server's message text with its values filled in: {bookId}, {zipCode} and {driverName} stand for them;
     * a missing value leaves its mark empty.
     */
    @JvmStatic
    fun formatMessage(message: String?, bookId: String? = null, zipCode: String? = null, driverName: String? = null): String =
        (message ?: "").replace("{bookId}", bookId ?: "").replace("{zipCode}", zipCode ?: "").replace("{driverName}", driverName ?: "")

    /** A short warning or success message ([isScanMsg]: long enough to be read). */
    @JvmStatic
    fun showWarningToast(activity: Activity, message: String, isScanMsg: Boolean = false) = activity.showAlert(message, isScanMsg)

    @JvmStatic
    fun showSuccessToast(activity: Activity, message: String, isScanMsg: Boolean = false) = activity.showAlert(message, isScanMsg)

    /** The height of the status bar, 0 when the system has none. */
    @JvmStatic
    fun getStatusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }

    /** Readies a web view for the fleet's pages: scripts and local storage on, pages fit the width. */
    @JvmStatic
    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
    }

    @JvmStatic
    fun showWebView(webView: WebView) {
        webView.visibility = View.VISIBLE
    }


    /** Sets the drawables left, top, right and bottom of [view] (0 for none). */
    @JvmStatic
    fun setCompoundDrawables(view: TextView, left: Int, top: Int, right: Int, bottom: Int) {
        view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
    }

    /** Puts [drawable] at the end of [view]; a touch on it calls [onClick]. */
    @JvmStatic
    fun setDrawableWithClick(view: TextView, drawable: Int, onClick: () -> Unit) {
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0)
        view.setOnTouchListener { v, event ->
            val end = (v as TextView).compoundDrawables[2]
            if (event.action == MotionEvent.ACTION_UP && end != null && event.x >= v.width - v.paddingRight - end.bounds.width()) {
                onClick()
                true
            } else false
        }
    }
}
