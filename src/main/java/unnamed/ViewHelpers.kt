package unnamed

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import global.taas.wez.driver.R

/** Shows the view (a missing view is left alone). */
fun View?.show() = visible()

/** Hides the view and frees its space (a missing view is left alone). */
fun View?.hide() = gone()

/** Slides the view in from the end (it comes into sight). */
fun View.applyStartSlide() {
    translationX = width.toFloat()
    animate().translationX(0f).setDuration(SLIDE_MS).start()
}

/** Slides the view back out towards the end. */
fun View.applyEndSlide() {
    translationX = 0f
    animate().translationX(width.toFloat()).setDuration(SLIDE_MS).withEndAction { translationX = 0f }.start()
}

/** Slides [view] up from the bottom into its place. */
@Suppress("unused")
fun Context.animateSlideFromBottom(view: View) {
    view.translationY = view.height.toFloat()
    view.animate().translationY(0f).setDuration(SLIDE_MS).start()
}

/** Focuses the view and opens the keyboard for it. */
fun View.showKeyboard() {
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/** A short message at the bottom of the activity. */
fun showSnackbar(activity: Activity, message: String) = activity.showAlert(message, false)

/** Shows [message] in a bar that stays until its OK button is pressed, which runs [onAction]. */
fun Activity.showSnackbar(message: String, onAction: () -> Unit) {
    val content: View = findViewById(android.R.id.content) ?: return
    com.google.android.material.snackbar.Snackbar.make(content, message, com.google.android.material.snackbar.Snackbar.LENGTH_INDEFINITE)
        .setAction(android.R.string.ok) { onAction() }.show()
}

fun Activity.showSnackbarRes(messageRes: Int) = showSnackbar(this, getString(messageRes))

/** Asks the user to confirm [messageRes]; [onConfirm] runs on OK only. */
fun Activity.showConfirmation(messageRes: Int, onConfirm: () -> Unit): AlertDialog =
    ViewUtils.showConfirm(this, getString(messageRes), onConfirm)

private const val SLIDE_MS = 250L
