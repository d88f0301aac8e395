package unnamed

import android.view.MotionEvent
import android.widget.TextView

/** Drawable helpers of the text views. */
object DialogBuilderFactory {

    /** Sets the drawables left, top, right and bottom of [view] (0 for none). */
    @JvmStatic
    fun setCompoundDrawables(view: TextView, left: Int, top: Int, right: Int, bottom: Int) {
        view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
    }

    /** Puts [drawable] at the end of [view]; a touch on it calls [onClick]. */
    @JvmStatic
    fun setDrawableWithClick(view: TextView, drawable: Int, onClick: () -> Unit) {
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0)
        view.setOnTouchListener { v, event ->
            val end = (v as TextView).compoundDrawables[2]
            if (event.action == MotionEvent.ACTION_UP && end != null && event.x >= v.width - v.paddingRight - end.bounds.width()) {
                onClick()
                true
            } else false
        }
    }
}
