/*
 * Reserves room above the first row of each group and draws the headers over the list.
 * getItemOffsets and onDrawOver both ask startsGroup for group starts and header() for the views.
 * They skip rows at or past getHeaderItemCount and rows with no adapter position.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the header of [adapter] above the first row of each group, and keeps the header of the top
 * visible row pinned at the top of the list. Headers are built once per header id and kept until
 * [invalidateHeaders].
 */
class StickyHeaderDecoration(bindable: Bindable<*>) : RecyclerView.ItemDecoration() {
    /**
     * Cast so that the holder from onCreateHeaderViewHolder can be passed to bindItem.
     */
    @Suppress("UNCHECKED_CAST")
    private val adapter = bindable as Bindable<RecyclerView.ViewHolder>
    private val headers = HashMap<Long, View>()

    fun invalidateHeaders() {
        headers.clear()
    }

    /**
     * Built on first use for an id and bound with the position that first asks for it. Measured to
     * the list's width minus its side padding, with unbounded height unless the layout params fix
     * it, then laid out at 0,0 so it can draw without being attached.
     */
    private fun header(parent: RecyclerView, position: Int): View {
        val id = adapter.getHeaderId(position)
        return headers.getOrPut(id) {
            val holder = adapter.onCreateHeaderViewHolder(parent)
            adapter.bindItem(holder, position)
            val view = holder.itemView
            val width = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
            val height = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
            view.measure(ViewGroup.getChildMeasureSpec(width, parent.paddingLeft + parent.paddingRight, view.layoutParams.width),
                ViewGroup.getChildMeasureSpec(height, 0, view.layoutParams.height))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            view
        }
    }

    /**
     * For header ids 5, 5, 7, positions 0 and 2 start groups.
     */
    private fun startsGroup(position: Int): Boolean =
        position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && position < adapter.getHeaderItemCount() && startsGroup(position)) {
            outRect.top = header(parent, position).height
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        var pinnedDrawn = false
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= adapter.getHeaderItemCount()) continue
            // The first drawable child always gets the pinned header, even mid-group. Later
            // children get a header only where a group starts.
            if (!pinnedDrawn || startsGroup(position)) {
                val header = header(parent, position)
                // With header height 40 and child top 10, max(0, -30) pins the header at 0.
                var top = maxOf(0, child.top - header.height)
                // When the next row starts a new group, the pinned header is pushed up. With child
                // bottom 25, min(0, 25 - 40) gives -15.
                if (!pinnedDrawn && position + 1 < adapter.getHeaderItemCount() && startsGroup(position + 1)) {
                    top = minOf(top, child.bottom - header.height)
                }
                canvas.save()
                canvas.translate(parent.paddingLeft.toFloat(), top.toFloat())
                header.draw(canvas)
                canvas.restore()
                pinnedDrawn = true
            }
        }
    }
}
