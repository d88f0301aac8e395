/*
 * Binds each BookingFare of the intercity receipt list to its row. The ArrayAdapter inflates or
 * reuses the row, and getView then overwrites its three text fields.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import global.taas.wez.driver.R

/** The intercity receipts list: the booking id and completion time, and the total in the receipt's currency. */
class ReceiptAdapter(context: Context, private val presenter: HistoryViewModel) :
    ArrayAdapter<BookingFare>(context, R.layout.receipt_intercity_item, R.id.tvBookId) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Super writes the item's toString into tvBookId; the next line replaces it with "#" and
        // the booking id.
        val view = super.getView(position, convertView, parent)
        val receipt = getItem(position)!!
        view.findViewById<TextView>(R.id.tvBookId)!!.text = "#" + receipt.bookId
        view.findViewById<TextView>(R.id.tvTime)!!.text =
            DateUtils.formatDateTime(receipt.completedTime ?: "", receipt.timeZoneDestination, presenter.isTripLogged())
        view.findViewById<TextView>(R.id.tvFare)!!.text = CurrencyFormatter.format(receipt.currencyISO, receipt.total)
        return view
    }
}
