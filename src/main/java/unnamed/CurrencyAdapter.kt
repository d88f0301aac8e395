/*
 * Lists currencies as plain TextView rows built in code, one ISO code per row; a tap passes that
 * row's currency to onSelect.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The currencies to choose from, one ISO code a row; a tap calls [onSelect] with the currency. */
class CurrencyAdapter(private val items: List<Currency>, private val onSelect: (Currency) -> Unit) :
    RecyclerView.Adapter<CurrencyAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(parent.context)
        /**
         * 16 dp of padding converted to pixels, e.g. 32 px at density 2.0.
         */
        val padding = (16 * parent.resources.displayMetrics.density).toInt()
        text.setPadding(padding, padding, padding, padding)
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = items[position].iso
        // The currency is looked up at tap time from the holder's current position, not the
        // position it was bound at.
        holder.text.setOnUserClickListener { onSelect(items[holder.bindingAdapterPosition]) }
    }

    override fun getItemCount() = items.size
}
