/*
 * Makes the sticky header decoration drop its headers whenever the adapter reports a full data
 * change.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView

class ReceiptAdapterObserver(private val decoration: StickyHeaderDecoration): RecyclerView.AdapterDataObserver() {
    override fun onChanged() {
        decoration.invalidateHeaders()
    }
}
