/*
 * Fills the shared transaction_item row layout with each credit wallet transaction: a reason line,
 * a date and a formatted amount. The long-press listener is replaced on every bind, so a recycled
 * row only acts on the item it currently shows.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import global.taas.wez.driver.R

/** Rows of the credit wallet's transactions; with [canCopy], a long press on a row hands its booking id to [onCopy]. */
class TransactionAdapter(
    private val items: List<TransactionHistory>,
    private val canCopy: Boolean,
    private val onCopy: (String) -> Unit
) : RecyclerView.Adapter<TransactionAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.transaction_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        // A transaction without a reason shows its booking id instead, and a blank line when both
        // are null.
        view.findViewById<TextView>(R.id.tvReason)!!.text = item.reason ?: item.bookingId ?: ""
        view.findViewById<TextView>(R.id.tvDate)!!.text = item.dateAndTime ?: ""
        view.findViewById<TextView>(R.id.tvAmount)!!.text = CurrencyFormatter.format(item.currency, item.amount)
        view.setOnLongClickListener {
            // Returning canCopy consumes the long press only when copying is on. A row with a null
            // or empty booking id still consumes it, but copies nothing.
            if (canCopy && !item.bookingId.isNullOrEmpty()) onCopy(item.bookingId)
            canCopy
        }
    }
}
