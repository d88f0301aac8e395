/*
 * Shows a fixed array of strings as padded text rows in a RecyclerView and reports each tap as the
 * row's index. The array is read on every bind, so if it changes, the adapter must be notified.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The report's payment types, one row each; a tap calls [onSelect] with the row's index. */
class PaymentTypeAdapter(private val items: Array<String?>, private val onSelect: (Int) -> Unit) :
    RecyclerView.Adapter<PaymentTypeAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(parent.context)
        /**
         * Converts 16 dp to pixels. At density 2.0 this gives 32 px on every side.
         */
        val padding = (16 * parent.resources.displayMetrics.density).toInt()
        text.setPadding(padding, padding, padding, padding)
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // A null entry shows as an empty row.
        holder.text.text = items[position]
        // The position is read when the tap happens, so a row that has moved since binding reports
        // its current index.
        holder.text.setOnUserClickListener { onSelect(holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = items.size
}
