package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import global.taas.wez.driver.R

/** The function form of [View.setVisible]: shows [view]. */
fun setVisible(view: View?) = view.setVisible()

/** The function form of [View.setInvisible]: hides [view]. */
fun setInvisible(view: View?) = view.setInvisible()

/** Shows an information message, the same way as an alert (see [ViewUtils.showAlertRes]). */
fun showInfoRes(activity: Activity, messageRes: Int, isLong: Boolean) {
    ViewUtils.showAlertRes(activity, messageRes, isLong)
}

fun resolveColor(context: Context, colorRes: Int): Int = ViewUtils.getColor(context, colorRes)

/**
 * The words of a two-button question: [positiveText] on the main button, [negativeText] on the
 * other (also given as titleRes / leftTextRes).
 */
class DialogOptions(titleRes: Int = 0, leftTextRes: Int = 0, val positiveText: Int = titleRes, val negativeText: Int = leftTextRes)

/** Asks [messageRes]: the main button runs [onMain], the other one [onLeft]. */
fun showBottomOptions(activity: Activity, messageRes: Int, options: DialogOptions, onLeft: () -> Unit, onMain: () -> Unit) {
    activity.createDialogBuilder()
        .setMessage(messageRes)
        .setPositiveButton(options.positiveText) { _, _ -> onMain() }
        .setNegativeButton(options.negativeText) { _, _ -> onLeft() }
        .show()
}

fun Activity.showBottomOptions(message: String, onPrimary: () -> Unit, onSecondary: () -> Unit) {
    createDialogBuilder()
        .setMessage(message)
        .setPositiveButton(R.string.referral_edit) { _, _ -> onPrimary() }
        .setNegativeButton(R.string.referral_keep) { _, _ -> onSecondary() }
        .show()
}

/**
 * The referral image the driver saves: on white, the caption ([shareText], HTML) on top, then the
 * QR code ([photo]), the code and the driver's name, and the app's logo ([logo], when it loaded)
 * with [logoUrl] under it.
 */
fun buildReferralExportBitmap(
    context: Context,
    photo: Bitmap,
    logo: Bitmap?,
    logoUrl: String,
    shareText: String,
    code: String,
    fullName: String
): Bitmap? {
    val width = photo.width + 80
    val logoHeight = logo?.let { it.height * photo.width / it.width.coerceAtLeast(1) } ?: 0
    val height = photo.height + logoHeight + 400
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.WHITE)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.color = ContextCompat.getColor(context, R.color.text_dark)
    paint.textAlign = Paint.Align.CENTER
    paint.textSize = 32f
    val caption = HtmlCompat.fromHtml(shareText, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
    canvas.drawText(caption, width / 2f, 70f, paint)
    canvas.drawBitmap(photo, 40f, 110f, null)
    var y = 110f + photo.height + 70f
    paint.textSize = 48f
    paint.isFakeBoldText = true
    canvas.drawText(code, width / 2f, y, paint)
    paint.textSize = 32f
    paint.isFakeBoldText = false
    y += 60f
    canvas.drawText(fullName, width / 2f, y, paint)
    if (logo != null) {
        val scaled = Bitmap.createScaledBitmap(logo, photo.width, logoHeight.coerceAtLeast(1), true)
        canvas.drawBitmap(scaled, 40f, y + 30f, null)
        y += 30f + logoHeight
    }
    canvas.drawText(logoUrl, width / 2f, y + 60f, paint)
    return bitmap
}

/** Pads the tab strip at both ends, so the first and the last tab can scroll to the middle. */
fun com.google.android.material.tabs.TabLayout.setTabHorizontalPadding(padding: Int) {
    val strip = getChildAt(0) as? android.view.ViewGroup ?: return
    strip.setPaddingRelative(padding, strip.paddingTop, padding, strip.paddingBottom)
    strip.clipToPadding = false
}

/** Asks [message]; [onConfirm] runs on OK only. */
fun showConfirmDialog(activity: Activity, message: String, onConfirm: () -> Unit) {
    ViewUtils.showConfirm(activity, message, onConfirm)
}

/** Tints the view's background with the colour of [colorRes]. */
fun View.setBackgroundTint(colorRes: Int) = ViewUtils.setBackgroundTint(this, colorRes)

/** A sheet that slides up from the bottom of the screen. */
fun createBottomSheetDialog(context: Context) = ViewUtils.createBottomSheetDialog(context)

/** Runs [callback] (it may close the screen), then shows [messageRes] as a short message that outlives the screen. */
fun showSnackbarRes(activity: Activity, messageRes: Int, callback: (() -> Unit)? = null) {
    callback?.invoke()
    ViewUtils.showAlertRes(activity, messageRes, false)
}

/** The function form of [View.setOnUserClickListener]: [action] runs on a tap of [view]. */
fun setOnUserClickListener(view: View?, action: (View) -> Unit) = view.setOnUserClickListener(action)
