package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import global.taas.wez.driver.R

/** Clicks closer together than this count as one (a double tap does not act twice). */
private const val USER_CLICK_INTERVAL_MS = 500L

/** Hides the view and frees its space (a missing view is left alone). */
fun View?.gone() {
    this?.visibility = View.GONE
}

/** Shows the view (a missing view is left alone). */
fun View?.visible() {
    this?.visibility = View.VISIBLE
}

/** Shows the view (a missing view is left alone). */
fun View?.setVisible() = visible()

/** Hides the view and frees its space (a missing view is left alone). */
fun View?.setInvisible() = gone()

fun View?.setGone() = gone()

/** Empties the text of the view. */
fun clearText(view: TextView?) {
    view?.text = ""
}

fun resolveDrawable(context: Context, res: Int): Drawable? = ContextCompat.getDrawable(context, res)

/** Underlines the text of the view. */
fun TextView.setUnderline() {
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

/** The icon of a card type (visa, mastercard, ...); one card icon stands for every type. */
fun getCardIconRes(cardType: String?): Int = R.drawable.ic_card

/** Calls [onStateChanged] with each new state of the sheet, and [onSlide] with each slide offset. */
fun BottomSheetBehavior<*>.setBottomSheetListener(onSlide: ((Float) -> Unit)? = null, onStateChanged: (Int) -> Unit) {
    addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) = onStateChanged(newState)
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            onSlide?.invoke(slideOffset)
        }
    })
}

/** Calls [listener] with the new text after each change of the text. */
fun TextView.setOnTextChangeListener(listener: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            listener(s?.toString() ?: "")
        }
    })
}

/** The dialog builder of the screens' small forms (mail, services). */
fun getMessageBarBuilder(activity: Activity): AlertDialog.Builder = activity.createDialogBuilder()

/** Shows [message] in a bar at the bottom of the activity, longer with [isLong]. */
fun showInfo(activity: Activity, message: String, isLong: Boolean) = activity.showAlert(message, isLong)

/** Tells [message] (the name BookDetailFragment2 calls [Activity.showAlert] by). */
fun showAlert(activity: Activity, message: String, isLong: Boolean) = activity.showAlert(message, isLong)

/** Shows [message] in a dialog titled [titleRes]. */
fun showStyledMessage(activity: Activity, titleRes: Int, message: String) {
    activity.createDialogBuilder().setTitle(titleRes).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
}

/**
 * Calls [action] when the user clicks the view; a second click within half a second of the last
 * handled one is ignored. A missing view is left alone.
 */
/** The name BookDetailFragment2 calls [setOnUserClickListener] by. */
fun View?.setOnClick(action: (View) -> Unit) = setOnUserClickListener(action)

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


/**
 * The drawable [res] as a bitmap for a map marker, with [number] written in its middle when given
 * (the numbered stops of a delivery); null when [res] is no drawable.
 */
fun Context.drawableToBitmap(res: Int, number: Int?): Bitmap? {
    val drawable = ContextCompat.getDrawable(this, res) ?: return null
    val width = drawable.intrinsicWidth.coerceAtLeast(1)
    val height = drawable.intrinsicHeight.coerceAtLeast(1)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    drawable.setBounds(0, 0, width, height)
    drawable.draw(canvas)
    if (number != null) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        paint.textSize = height / 2.5f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(number.toString(), width / 2f, height / 2f, paint)
    }
    return bitmap
}

/** The marker of an address: the drawable [res] as a bitmap, with [text] written in its middle when given. */
fun Context.createAddressMarkerBitmap(res: Int, text: String? = null): Bitmap? {
    val bitmap = drawableToBitmap(res, null) ?: return null
    if (text.isNullOrEmpty()) return bitmap
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.color = Color.WHITE
    paint.textSize = bitmap.height / 2.5f
    paint.textAlign = Paint.Align.CENTER
    Canvas(bitmap).drawText(text, bitmap.width / 2f, bitmap.height / 2f, paint)
    return bitmap
}
