package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetDialog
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

    /** Asks [message]; [onConfirm] runs when the user says yes. */
    @JvmStatic
    fun showConfirm(activity: Activity, message: String, onConfirm: () -> Unit): AlertDialog =
        activity.createDialogBuilder().setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()

    /** Tells [messageRes]; [onDismiss], when given, runs when the user closes the message. */
    @JvmStatic
    fun showMessageRes(activity: Activity, messageRes: Int, onDismiss: (() -> Unit)?) {
        activity.createDialogBuilder().setMessage(messageRes)
            .setPositiveButton(android.R.string.ok) { _, _ -> onDismiss?.invoke() }
            .show()
    }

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

    /** Turns [view] to [degrees] (from where it stands), animated (a missing view is left alone). */
    @JvmStatic
    fun rotateView(view: View?, degrees: Float) {
        view?.animate()?.rotation(degrees)?.setDuration(300)?.start()
    }

    /** Tints the background of [view] with the colour [colorRes] (a missing view is left alone). */
    @JvmStatic
    fun setBackgroundTint(view: View?, colorRes: Int) {
        view ?: return
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(getColor(view.context, colorRes)))
    }

    /** Asks [messageRes]; [onConfirm] runs when the user says yes. */
    @JvmStatic
    fun showConfirm(activity: Activity, messageRes: Int, onConfirm: () -> Unit) =
        showConfirm(activity, activity.getString(messageRes), onConfirm)

    /** Tells [messageRes] with one button, [buttonRes], whose click runs [onClick]. */
    @JvmStatic
    fun showAlert(activity: Activity, messageRes: Int, buttonRes: Int, onClick: () -> Unit) {
        activity.createDialogBuilder().setMessage(messageRes)
            .setPositiveButton(buttonRes) { _, _ -> onClick() }
            .show()
    }

    /**
     * Asks the user to change a setting ([messageRes]); the button [buttonRes] runs [onGo]. With
     * [cancelable] the user may also close it without going.
     */
    @JvmStatic
    fun showPermissionDialog(activity: Activity, messageRes: Int, buttonRes: Int, cancelable: Boolean, onGo: () -> Unit) {
        val builder = activity.createDialogBuilder().setMessage(messageRes).setCancelable(cancelable)
            .setPositiveButton(buttonRes) { _, _ -> onGo() }
        if (cancelable) builder.setNegativeButton(android.R.string.cancel, null)
        builder.show()
    }

    /** Loads the image at [url] and runs [onLoaded] once it is there (not when it fails). */
    @JvmStatic
    fun loadImage(context: Context, url: String, onLoaded: () -> Unit) {
        Glide.with(context).load(url).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) = onLoaded()

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }

    /**
     * The intent that opens [pkg] at [uri], with a flag telling that no app on the device takes it
     * (first is true then, and the navigation choice is not offered).
     */
    private fun mapAppIntent(context: Context, uri: String, pkg: String): Pair<Boolean, Intent> {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pkg)
        return Pair(context.packageManager.resolveActivity(intent, 0) == null, intent)
    }

    /** Google Maps driving from [origin] (or where the phone is) to [target] ("latitude,longitude"). */
    @JvmStatic
    fun googleMapsIntent(context: Context, target: String?, origin: String?): Pair<Boolean, Intent> =
        mapAppIntent(context, "https://www.google.com/maps/dir/?api=1" + (origin?.let { "&origin=$it" } ?: "") +
            "&destination=$target&travelmode=driving", "com.google.android.apps.maps")

    /** Waze navigating to [target] ("latitude,longitude"). */
    @JvmStatic
    fun wazeIntent(context: Context, target: String?): Pair<Boolean, Intent> =
        mapAppIntent(context, "https://waze.com/ul?ll=$target&navigate=yes", "com.waze")

    /** HERE WeGo navigating from where the phone is to [target] ("latitude,longitude"). */
    @JvmStatic
    fun hereMapsIntent(context: Context, target: String?): Pair<Boolean, Intent> =
        mapAppIntent(context, "here.directions://v1.0/mylocation/$target", "com.here.app.maps")

    /**
     * Tencent Maps driving from [origin] (or where the phone is) to [target] ("latitude,longitude");
     * the map [key], when given, names the caller.
     */
    @JvmStatic
    fun tencentMapsIntent(context: Context, target: String?, origin: String?, key: String? = null): Pair<Boolean, Intent> =
        mapAppIntent(context, "qqmap://map/routeplan?type=drive" + (origin?.let { "&fromcoord=$it" } ?: "") +
            "&tocoord=$target" + (key?.let { "&referer=$it" } ?: ""), "com.tencent.map")

    /** Petal Maps navigating to [target] ("latitude,longitude"). */
    @JvmStatic
    fun petalMapsIntent(context: Context, target: String?): Pair<Boolean, Intent> =
        mapAppIntent(context, "petalmaps://navigation?daddr=$target", "com.huawei.maps.app")

    /** A blank bitmap of [width] by [height] pixels (square when no height is given). */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getBitmap(context: Context, width: Int, height: Int?): Bitmap? =
        Bitmap.createBitmap(width, height ?: width, Bitmap.Config.ARGB_8888)

    /** A sheet that slides up from the bottom of [context]'s screen. */
    @JvmStatic
    fun createBottomSheetDialog(context: Context): BottomSheetDialog = BottomSheetDialog(context)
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
