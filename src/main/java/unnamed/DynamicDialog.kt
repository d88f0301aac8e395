package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import android.widget.TextView
import global.taas.wez.driver.R

/*
 * The server's messages (an ErrorMessage by its key) as the dialog its "position" asks for: centred,
 * a bottom sheet or full screen. Each shows [title] (the message with its values filled in); its OK
 * runs listenerInApp. listenerDeepLink is for a message that opens a link.
 */

/** Centred dialog. */
class DynamicDialog(
    context: Context,
    model: ErrorMessage,
    title: String?,
    private val listenerDeepLink: (String) -> Unit,
    private val listenerInApp: () -> Unit
) {
    private val dialog: AlertDialog = AlertDialog.Builder(context)
        .setMessage(title ?: model.message)
        .setCancelable(false)
        .setPositiveButton(R.string.ok) { _, _ -> listenerInApp() }
        .create()

    fun show() = dialog.show()

    fun close() = dialog.dismiss()
}

/** Bottom sheet. */
class DynamicBottomSheet(
    context: Context,
    model: ErrorMessage,
    title: String?,
    private val listenerDeepLink: (String) -> Unit,
    private val listenerInApp: () -> Unit
) {
    private val dialog = BottomSheetDialog(context).apply {
        setContentView(TextView(context).apply {
            text = title ?: model.message
            val pad = (24 * context.resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        })
        setOnCancelListener { listenerInApp() }
    }

    fun show() = dialog.show()

    fun cancel() = dialog.cancel()
}

/** Full-screen dialog. */
class DynamicFullDialog(
    private val hostContext: Context,
    private val model: ErrorMessage,
    private val title: String?,
    private val listenerDeepLink: (String) -> Unit,
    private val listenerInApp: () -> Unit
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext(), android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen)
            .setMessage(title ?: model.message)
            .setPositiveButton(R.string.ok) { _, _ -> listenerInApp() }
            .create()

    fun close() = dismissAllowingStateLoss()
}
