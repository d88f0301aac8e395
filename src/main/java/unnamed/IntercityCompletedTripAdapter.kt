/*
 * Shows completed intercity bookings in a RecyclerView, one row per booking. onCreateViewHolder
 * inflates the row layout. onBindViewHolder hands the booking at that position to the holder's
 * bind, along with the adapter's single currency and view model. bind fills in the passenger,
 * booking id, fare, payment method tag and promo views. Rows are reused, so bind sets or clears
 * the method tag and the promo visibility on every call.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qupworld.lib.ui.TextView
import global.taas.wez.driver.R
import kotlinx.android.synthetic.main.intercity_completed_trip_item.view.*

class IntercityCompletedTripAdapter(
    val items: List<Booking>,
    val currency: String?,
    val presenter: BooksViewModel
) : RecyclerView.Adapter<IntercityCompletedTripAdapter.CompletedTripViewHolder>() {

    override fun onBindViewHolder(holder: CompletedTripViewHolder, position: Int) {
        // position is always within 0 until items.size, because getItemCount reports the same
        // list's size.
        holder.bind(items[position], currency, presenter)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompletedTripViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params resolve against it.
        return CompletedTripViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.intercity_completed_trip_item,
                parent,
                false
            )
        )
    }

    inner class CompletedTripViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @SuppressLint("InflateParams")
        fun bind(item: Booking, currency: String?, presenter: BooksViewModel) {
            itemView.tvPaxName.text = item.psgName
            // A booking id such as 123 shows as "#123".
            itemView.tvBookId.text = "#" + item.bookId
            if (item.promoCustomerTypeInterFinish.equals("referral")) {
                // A null charged total is formatted as 0.0 rather than left blank.
                itemView.tvFare.text =
                    CurrencyFormatter.format(currency, item.totalChargedInterFinish ?: 0.0)
            } else {
                itemView.tvFare.text =
                    CurrencyFormatter.format(currency, item.totalChargedInterFinish ?: 0.0)
            }
            if (item.paymentTypeInterFinish != null) {
                // Codes 16, 17 and 1 share the cash label. Codes 13, 20 and any unlisted code all
                // fall through to the wallet label.
                when (item.paymentTypeInterFinish) {
                    16, 17, 1 -> itemView.tvMethod.text = itemView.context.getString(R.string.cash)
                    14 -> itemView.tvMethod.text =
                        itemView.context.getString(R.string.tng_ewallet)
                    2 -> itemView.tvMethod.text =
                        itemView.context.getString(R.string.personal_card)
                    13, 20 -> itemView.tvMethod.text =
                        itemView.context.getString(R.string.wallet)
                    else -> itemView.tvMethod.text =
                        itemView.context.getString(R.string.wallet)
                }
                // The tag's background depends only on isOfflinePayment, separately from the label
                // chosen above.
                itemView.tvMethod.background = if (item.isOfflinePayment())
                    resolveDrawable(itemView.context, R.drawable.bg_tag_offline)
                else resolveDrawable(itemView.context, R.drawable.bg_tag_online)
            } else {
                // Both the text and the background are cleared so a recycled row does not keep an
                // earlier booking's method tag.
                itemView.tvMethod.text = ""
                itemView.tvMethod.background = null
            }
            // The promo shows only for an amount strictly above zero, so both null and 0.0 take
            // the else branch.
            if (item.promoAmountInterFinish != null && item.promoAmountInterFinish!! > 0.0) {
                itemView.viewCenter.visibility = View.VISIBLE
                itemView.tvPromo.visibility = View.VISIBLE
                // Only referral promos replace the promo text.
                if (item.promoCustomerTypeInterFinish.equals("referral")) itemView.tvPromo.text =
                    itemView.context.getString(R.string.founder_fund)
            } else {
                // Both views go through setInvisible here so a recycled row does not keep a promo
                // shown for an earlier booking.
                itemView.viewCenter.setInvisible()
                itemView.tvPromo.setInvisible()
            }
        }
    }
}
