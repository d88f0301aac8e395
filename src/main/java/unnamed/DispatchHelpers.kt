package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import global.taas.wez.driver.R

/** Runs [callback] (it may close the screen), then shows [message] as a short message. */
fun Activity.showSnackbar(message: String?, callback: (() -> Unit)? = null) {
    callback?.invoke()
    showAlert(message ?: "", false)
}

/** Hides the view and keeps its space. */
fun View.hideKeepingSpace() {
    visibility = View.INVISIBLE
}

/** The intent that opens this link: the app's own screen for its links, else the viewer of the link. */
fun String.toLinkIntent(context: Context): Intent = resolveDeepLink(context) ?: Intent(Intent.ACTION_VIEW, Uri.parse(this))

/** Shows [message] with the choices that [config] labels; the first one runs [onOk]. */
fun Activity.showBottomOptions(message: String, config: DialogConfig, onOk: () -> Unit) {
    createDialogBuilder()
        .setMessage(message)
        .setCancelable(config.cancelable)
        .setPositiveButton(config.okLabel ?: getString(R.string.ok)) { _, _ -> onOk() }
        .apply { if (config.cancelLabel != null) setNegativeButton(config.cancelLabel, null) }
        .show()
}

/** Adds a row per place of the route to [container], with a place mark when [showIcon]. */
fun List<LocationItem>.addLocationViews(container: LinearLayout, showIcon: Boolean) {
    container.removeAllViews()
    for (item in this) {
        if (item.hideDestination) continue
        val row = TextView(container.context)
        row.text = item.location?.address
        if (showIcon) row.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_marker_primary, 0, 0, 0)
        container.addView(row)
    }
}
