package unnamed

import android.app.Activity
import android.os.SystemClock
import android.view.View
import androidx.appcompat.app.AlertDialog

/** Clicks closer together than this count as one (a double tap does not act twice). */
private const val USER_CLICK_INTERVAL_MS = 500L

/** Hides the view and frees its space (a missing view is left alone). */
fun View?.gone() {
    this?.visibility = View.GONE
}

/**
 * Calls [action] when the user clicks the view; a second click within half a second of the last
 * handled one is ignored. A missing view is left alone.
 */
fun View?.setOnUserClickListener(action: (View) -> Unit) {
    val view = this ?: return
    var lastClick = 0L
    view.setOnClickListener { clicked ->
        val now = SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= USER_CLICK_INTERVAL_MS) {
            lastClick = now
            action(clicked)
        }
    }
}

/** A dialog builder themed for this activity. */
fun Activity.createDialogBuilder(): AlertDialog.Builder = AlertDialog.Builder(this)

/** Shows the view (a missing view is left alone). */
fun View?.setVisible() {
    this?.visibility = View.VISIBLE
}

/** Hides the view, keeping its space (a missing view is left alone). */
fun View?.setInvisible() {
    this?.visibility = View.INVISIBLE
}

/** Shows the text of [messageRes] as an information to the user (see [ViewUtils.showAlertRes]). */
fun showInfoRes(activity: Activity, messageRes: Int, isLong: Boolean) = ViewUtils.showAlertRes(activity, messageRes, isLong)
