package unnamed

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import global.taas.wez.driver.R

/**
 * Shows the fleet's banners one at a time: the image, its place among them, the banner's action
 * (positive) and the next banner (negative). The dialog stays up while the banners change; the
 * host binds each one with [bindBanner].
 */
class BannerDialog : DialogFragment() {

    /** The two buttons of the dialog. */
    interface Listener {
        fun onPositiveClick()

        fun onNegativeClick()
    }

    private var listener: Listener? = null
    private var profileCompleted = false
    private var url: String? = null
    private var count = 0
    private var index = 0
    private var imageView: ImageView? = null
    private var positionView: TextView? = null

    fun setProfileCompleted(completed: Boolean) {
        profileCompleted = completed
    }

    fun setOnActionListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER_HORIZONTAL
        val image = ImageView(context)
        image.adjustViewBounds = true
        content.addView(image, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val position = TextView(context)
        content.addView(position)
        imageView = image
        positionView = position
        show()
        // The buttons keep the dialog open; the host binds the next banner or closes it.
        val dialog = AlertDialog.Builder(context)
            .setView(content)
            .setPositiveButton(if (profileCompleted) R.string.banner_open else R.string.txt_continue, null)
            .setNegativeButton(R.string.banner_next, null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { listener?.onPositiveClick() }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { listener?.onNegativeClick() }
        }
        return dialog
    }

    /** Shows the banner at [url], number [index] of [count]. */
    fun bindBanner(url: String, banner: Banner, count: Int, index: Int) {
        this.url = url
        this.count = count
        this.index = index
        show()
    }

    /** Takes the shown image away until the next banner is bound. */
    fun pauseBanner() {
        imageView?.setImageDrawable(null)
    }

    /** Closes the dialog, also after its host saved its state. */
    fun dismissDialog() {
        if (isAdded) dismissAllowingStateLoss()
    }

    private fun show() {
        val image = imageView ?: return
        positionView?.text = if (count > 1) "${index + 1}/$count" else ""
        positionView?.visibility = if (count > 1) View.VISIBLE else View.GONE
        url?.let { Glide.with(image).load(it).into(image) }
    }
}
