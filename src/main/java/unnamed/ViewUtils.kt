package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import global.taas.wez.driver.R

/** Message and view helpers shared by the screens. */
object ViewUtils {

    /**
     * Shows the text of [messageRes] to the user: as a bar at the bottom of [activity] while it is
     * on screen, as a toast when it is going away (so the message outlives it). [isLong] keeps it
     * longer on screen.
     */
    @JvmStatic
    fun showAlertRes(activity: Activity, messageRes: Int, isLong: Boolean) {
        val message = activity.getString(messageRes)
        val content: View? = activity.findViewById(android.R.id.content)
        if (content == null || activity.isFinishing || activity.isDestroyed) {
            Toast.makeText(
                activity.applicationContext, message,
                if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            ).show()
            return
        }
        Snackbar.make(content, message, if (isLong) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT).show()
    }

    /** Makes the view visible (a missing view is left alone). */
    @JvmStatic
    fun show(view: View?) = view.visible()

    /** Hides the view and frees its space (a missing view is left alone). */
    @JvmStatic
    fun hide(view: View?) = view.gone()

    /**
     * Asks [messageRes] with two choices labelled by [config]: the cancel choice runs [onCancel], the
     * OK choice [onOk]; either may be null (the dialog just closes).
     */
    @JvmStatic
    fun showBottomOptionsRes(activity: Activity, messageRes: Int, config: DialogConfig, onCancel: (() -> Unit)?, onOk: (() -> Unit)?) {
        activity.createDialogBuilder()
            .setMessage(messageRes)
            .setCancelable(config.cancelable)
            .apply { if (config.titleRes != 0) setTitle(config.titleRes) }
            .setPositiveButton(config.okText ?: R.string.ok) { _, _ -> onOk?.invoke() }
            .setNegativeButton(config.cancelText ?: R.string.cancel) { _, _ -> onCancel?.invoke() }
            .show()
    }

    /** The colour of [colorRes] in [context]'s theme. */
    @JvmStatic
    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
}

/** A dialog builder for a message or choice over this activity. */
fun Activity.getMessageBarBuilder(): AlertDialog.Builder = createDialogBuilder()

/** Shows the text of [messageRes] as an information to the user (see [ViewUtils.showAlertRes]). */
fun Activity.showInfoRes(messageRes: Int, isLong: Boolean) = ViewUtils.showAlertRes(this, messageRes, isLong)
/** [ViewUtils.showAlertRes] for any activity (an AppActivity2 uses its own). */
fun Activity.showAlertRes(messageRes: Int, isLong: Boolean) = ViewUtils.showAlertRes(this, messageRes, isLong)

/** Shows [message] as a bar at the bottom of the activity; [isLong] keeps it longer on screen. */
fun Activity.showAlert(message: String, isLong: Boolean) {
    val content: View = findViewById(android.R.id.content) ?: return
    Snackbar.make(content, message, if (isLong) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT).show()
}
