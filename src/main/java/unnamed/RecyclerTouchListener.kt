/*
 * Turns touches on a RecyclerView into row clicks. A GestureDetector is fed from
 * onInterceptTouchEvent: taps are reported there when the detector returns true, and long presses
 * are reported from the detector's own callback. The list never intercepts, so rows and scrolling
 * still get every event.
 */
package unnamed

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Turns taps and long presses on the rows of [recyclerView] into [listener] calls with the row's
 * view and adapter position.
 */
class RecyclerTouchListener(
    context: Context?,
    private val listener: ItemClickListener,
    private val recyclerView: RecyclerView
) : RecyclerView.SimpleOnItemTouchListener() {

    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int)
    }

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Reporting the tap-up as handled makes onTouchEvent return true at the end of a tap,
        // which is when onItemClick fires.
        override fun onSingleTapUp(e: MotionEvent): Boolean = true

        override fun onLongPress(e: MotionEvent) {
            // A long press that lands outside every row reports nothing.
            val child = recyclerView.findChildViewUnder(e.x, e.y) ?: return
            listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child))
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        if (child != null && detector.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child))
        }
        // Returning false leaves the touch to the rows and to the list's own scrolling.
        return false
    }
}
