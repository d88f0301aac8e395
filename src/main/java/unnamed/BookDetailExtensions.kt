package unnamed

import android.app.Activity
import android.location.Location
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ncorti.slidetoact.SlideToActView

/** The place as a position (geo is [longitude, latitude]); null without geo. */
val Address.toLocation: Location?
    get() {
        val geo = geo ?: return null
        if (geo.size < 2) return null
        return Location("").apply {
            latitude = geo[1]
            longitude = geo[0]
        }
    }

/** The words on the slider (a missing slider is left alone). */
fun SlideToActView?.setText(text: CharSequence) {
    this?.text = text
}

/** Runs [action] with the view's new height once, at its next layout (a missing view is left alone). */
fun View?.onNextLayoutChange(action: (Int) -> Unit) {
    this?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            v.removeOnLayoutChangeListener(this)
            action(bottom - top)
        }
    })
}

/** Shows [drawable] at the end of the text; a tap on it runs [onClick]. */
fun TextView.setDrawableClick(drawable: Int, onClick: () -> Unit) = DialogBuilderFactory.setDrawableWithClick(this, drawable, onClick)

/**
 * Adds the row of [item] (its address in [textStyleAddress] parts); [hasEdit] shows the full
 * address, [isLast] keeps the position mark hidden, [editClick] runs on a tap of an editable
 * destination.
 */
fun LinearLayout.addLocationItem(item: LocationItem, hasEdit: Boolean, textStyleAddress: Int, isLast: Boolean, editClick: () -> Unit) =
    ItemViewBuilders.addLocationItem(this, item, hasEdit, textStyleAddress, 0, isLast, editClick)

/**
 * Adds the shuttle row of the next stop [item] (as the stops page shows the chosen one), whose
 * laid-out height sets the peek height of [behaviour]; [canSkip] shows the arrow on to the other
 * stops, [isSkipOnly] leaves out the stop's time.
 */
fun LinearLayout.addLocationItem(item: LocationItem, canSkip: Boolean, isSkipOnly: Boolean, behaviour: BottomSheetBehavior<*>) =
    ItemViewBuilders.addShuttleLocation(this, item, 0, 0, false, true, false, !isSkipOnly, canSkip, false, behaviour, -1) {}

/**
 * Lists these stops in [parent] (addresses in [addressType] parts), a long list folded with a
 * "view more" row that runs [viewAll] (a missing [parent] is left alone).
 */
fun ArrayList<LocationItem>.addLocationItems(parent: LinearLayout?, addressType: Int, viewAll: () -> Unit) {
    parent ?: return
    ItemViewBuilders.addLocationStops(this, parent, false, addressType, false, 0, {}, viewAll)
}

/** Tells [message]; [onDismiss], when given, runs when the user closes it. */
fun Activity.showMessage(message: String, onDismiss: (() -> Unit)? = null) {
    createDialogBuilder().setMessage(message)
        .setPositiveButton(android.R.string.ok) { _, _ -> onDismiss?.invoke() }
        .show()
}

/** Runs [callback], then shows [message] as a short bar at the bottom of the screen. */
fun Activity.showSnackbarMessage(message: String, callback: (() -> Unit)? = null) {
    callback?.invoke()
    showAlert(message, false)
}

/** Asks [message] with the words of [options]: the main button runs [onPositive], the other [onNegative]. */
fun Activity.showConfirmDialog(message: String, options: DialogOptions, onPositive: () -> Unit, onNegative: () -> Unit) {
    createDialogBuilder().setMessage(message)
        .setPositiveButton(options.positiveText) { _, _ -> onPositive() }
        .setNegativeButton(options.negativeText) { _, _ -> onNegative() }
        .show()
}
