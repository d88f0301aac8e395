package unnamed

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A hint shown beside a view (above it with Gravity.TOP, below it otherwise), closed by a tap.
 * Built with [Builder]; its content is the given layout, whose text view (the layout itself or
 * its first text view) shows the text.
 */
class Tooltip private constructor(private val builder: Builder) {

    private var popup: PopupWindow? = null

    /** Shows the tip once its anchor is on screen. */
    fun show() {
        val anchor = builder.anchor ?: return
        anchor.post {
            if (anchor.windowToken == null) return@post
            val content = LayoutInflater.from(builder.context).inflate(builder.layoutRes, null)
            val textView = content as? TextView ?: findText(content)
            textView?.text = builder.text
            if (builder.textCenter) textView?.gravity = Gravity.CENTER
            content.background = GradientDrawable().apply { setColor(builder.color); cornerRadius = builder.radius }
            val window = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, builder.cancelable)
            window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            window.isOutsideTouchable = builder.cancelable
            window.isTouchable = builder.touchable
            content.alpha = builder.alpha
            if (builder.animated) window.animationStyle = android.R.style.Animation_Dialog
            content.setOnClickListener { window.dismiss() }
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val margin = builder.margin.toInt()
            val yOff = if (builder.gravity == Gravity.TOP) -(anchor.height + content.measuredHeight + margin) else margin
            window.showAsDropDown(anchor, 0, yOff)
            if (!builder.transparentOverlay) dimBehind(window)
            popup = window
        }
    }

    /** Darkens the screen behind the shown tip. */
    private fun dimBehind(window: PopupWindow) {
        val root = window.contentView.rootView
        val params = root.layoutParams as? WindowManager.LayoutParams ?: return
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0.3f
        (builder.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).updateViewLayout(root, params)
    }

    /** Closes the tip. */
    fun dismiss() {
        popup?.dismiss()
    }

    private fun findText(view: View): TextView? {
        if (view is TextView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i))?.let { return it }
        return null
    }

    class Builder(val context: Context) {
        internal var anchor: View? = null
        internal var text: CharSequence = ""
        internal var layoutRes: Int = 0
        internal var gravity: Int = Gravity.BOTTOM
        internal var color: Int = 0
        internal var animated: Boolean = false
        internal var margin: Float = 0f
        internal var arrow: Boolean = true
        internal var transparentOverlay: Boolean = true
        internal var cancelable: Boolean = true
        internal var alpha: Float = 1f
        internal var touchable: Boolean = true
        internal var radius: Float = 0f
        internal var textCenter: Boolean = false

        fun anchorView(view: View?) = apply { anchor = view }

        fun text(text: CharSequence) = apply { this.text = text }

        fun contentView(layoutRes: Int) = apply { this.layoutRes = layoutRes }

        fun gravity(gravity: Int) = apply { this.gravity = gravity }

        fun backgroundColor(color: Int) = apply { this.color = color }

        fun animated(animated: Boolean) = apply { this.animated = animated }

        fun margin(margin: Float) = apply { this.margin = margin }

        fun showArrow(showArrow: Boolean) = apply { arrow = showArrow }

        /** false darkens the screen behind the tip. */
        fun transparentOverlay(transparent: Boolean) = apply { transparentOverlay = transparent }

        /** false keeps the tip up on a tap outside it. */
        fun cancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun alpha(alpha: Float) = apply { this.alpha = alpha }

        /** false lets touches pass through the tip to what is under it. */
        fun touchable(touchable: Boolean) = apply { this.touchable = touchable }

        /** Rounds the tip's corners by [radius] pixels. */
        fun radius(radius: Float) = apply { this.radius = radius }

        /** true centres the text in the tip. */
        fun textCenter(center: Boolean) = apply { textCenter = center }

        fun build(): Tooltip = Tooltip(this)
    }
}
