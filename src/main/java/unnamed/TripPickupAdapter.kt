/*
 * Binds a list of bookings into RecyclerView rows that are all inflated from one layout and
 * numbered from one. An integer mode chooses what each row shows. Mode 0 shows the pickup address
 * with the note and call actions. Any other value shows the destination with the fare, the payment
 * tag and the promo. The view model supplies the address format, the call and VoIP settings, the
 * promo state and the founder fund link. Note and call taps go to the two lambdas passed to the
 * constructor.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.qupworld.lib.ui.ImageView
import global.taas.wez.driver.R

class TripPickupAdapter : RecyclerView.Adapter<TripPickupAdapter.ItemViewHolder> {
    private val items: List<Booking>
    private val presenter: BooksViewModel
    private val mode: Int
    /**
     * Only true lets the call icon appear. Null and false both hide it.
     */
    private val callEnabled: Boolean?
    private val onNoteClick :(note: String) -> Unit
    /**
     * Receives the passenger phone, then the VoIP account only when the booking shows VoIP (null
     * otherwise), then the passenger name.
     */
    private val onCallClick :(phone: String, voipAccount: String?, name: String?) -> Unit

    constructor(callEnabled: Boolean?, items: List<Booking>, mode: Int, presenter: BooksViewModel, onNoteClick :(note: String) -> Unit, onCallClick :(phone: String, voipAccount: String?, name: String?) -> Unit) {
        this.callEnabled = callEnabled
        this.items = items
        this.mode = mode
        this.presenter = presenter
        this.onNoteClick = onNoteClick
        this.onCallClick = onCallClick
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ItemViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.trip_pickup_item, viewGroup, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder : ItemViewHolder, position: Int) {
        // The list index is passed along so the row can show position + 1 as its number.
        holder.bindItem(callEnabled, items[position], mode, position, presenter, onNoteClick, onCallClick)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        @SuppressLint("InflateParams", "SetTextI18n")
        fun bindItem(callEnabled :Boolean?, item: Booking, mode: Int, position: Int, presenter: BooksViewModel, onNoteClick :(note: String) -> Unit, onCallClick :(phone: String, voipAccount: String?, name: String?) -> Unit) {
            val v = itemView
            v.findViewById<TextView>(R.id.tvNumber).text =
                "${position + 1}"

            // A null or empty name falls back to a string resource.
            val name = if(!item.psgName.isNullOrEmpty()){
                item.psgName!!
            }else{
                v.context.getString(R.string.no_name)
            }

            // Names longer than seven characters are cut to seven plus an ellipsis, for example
            // "Alexandra" (9 characters) shows as "Alexand...".
            if(name.length > 7){
                v.findViewById<TextView>(R.id.tvPaxName).text = name.take(7)+"..."
            }else{
                v.findViewById<TextView>(R.id.tvPaxName).text = name
            }

            v.findViewById<TextView>(R.id.tvPerson).text = "${item.paxNumber}"
            v.findViewById<TextView>(R.id.tvLuggage).text = "${item.luggageNumber}"

            // Read once per bind and applied to whichever address the mode shows.
            val lengthSelected = presenter.getAddressFormat()

            // Mode 0 shows the pickup side. Every other mode value takes the else branch.
            if(mode == 0){
                v.findViewById<TextView>(R.id.tvFare).gone()
                v.findViewById<LinearLayout>(R.id.llMethods).setInvisible()
                if(!item.note.isNullOrEmpty()){
                    v.findViewById<TextView>(R.id.tvNote).visible()
                    v.findViewById<View>(R.id.line2).visible()
                    v.findViewById<TextView>(R.id.tvNote).text = item.note
                    //handle click
                    v.findViewById<TextView>(R.id.tvNote)!!.setOnClickListener {
                        // The note was checked to be non-empty before this listener was set, and
                        // its full text is handed to the caller.
                        onNoteClick(item.note!!)
                    }
                }else{
                    v.findViewById<TextView>(R.id.tvNote).setInvisible()
                    v.findViewById<View>(R.id.line2).setInvisible()
                }

                // Masked-phone protection comes from the view model, not from the booking, so it
                // is the same for every row.
                val isHasMaskedPhone = presenter.isPassengerCallProtected()

                // The call icon needs callEnabled to be true and, in addition, at least one of the
                // three conditions below.
                if(callEnabled == true) {
                    // The call icon appears if any one of these holds: call always shown, masked
                    // phone, or VoIP shown for this booking.
                    if (presenter.alwaysShowCall() || isHasMaskedPhone || item.isShowVoip(
                            presenter.getVoipSetting()
                        )
                    ){
                        v.findViewById<ImageView>(R.id.imvCall).visible()
                        //handle click
                        v.findViewById<ImageView>(R.id.imvCall).setOnUserClickListener {
                            // The VoIP check runs again at tap time. When it fails, the lambda
                            // gets null for the account.
                            onCallClick(item.psgPhone!!, if(item.isShowVoip(presenter.getVoipSetting())){item.voipAccount}else{null}, item.psgName)
                        }
                    } else {
                        v.findViewById<ImageView>(R.id.imvCall).setInvisible()
                    }
                }else{
                    v.findViewById<ImageView>(R.id.imvCall).setInvisible()
                }

                // A booking without a pickup shows a blank address.
                val addressText =
                    if (item.pickup != null) {
                        item.pickup!!.shortAddress(lengthSelected)
                    } else {
                        ""
                    }
                v.findViewById<TextView>(R.id.tvAddress).text = addressText
            }else{
                //hide note and call, show fare and payment methods
                v.findViewById<TextView>(R.id.tvNote).setInvisible()
                v.findViewById<View>(R.id.line2).setInvisible()
                v.findViewById<ImageView>(R.id.imvCall).setInvisible()
                v.findViewById<TextView>(R.id.tvFare).visible()
                v.findViewById<LinearLayout>(R.id.llMethods).visible()

                val addressText = if (item.destination != null) {
                    item.destination!!.shortAddress(lengthSelected)
                } else {
                    ""
                }
                v.findViewById<TextView>(R.id.tvAddress).text = addressText

                // Destination rows swap the number badge for the destination circle drawable.
                v.findViewById<TextView>(R.id.tvNumber)!!.background = resolveDrawable(v.context, R.drawable.circle_destination)

                //handle fare

                var fare: Double? = item.fare
                // Founder-fund bookings always show fare. Otherwise, when the view model reports a
                // promo applied, the row shows totalWithoutPromo instead, for example fare 8.0 and
                // totalWithoutPromo 10.0 shows 10.0.
                if(item.isFounderFund){
                    fare = item.fare
                }else if (presenter.promoApplied()) {
                    fare = item.totalWithoutPromo
                }

                val currency = item.currencyISO

                // A null fare is formatted as 0.0 in the booking's currency.
                v.findViewById<TextView>(R.id.tvFare).text = CurrencyFormatter.format(currency, fare ?: 0.0)

                //handle payment
                val payment = item.paymentText
                // The tag background depends only on whether the payment is offline.
                v.findViewById<TextView>(R.id.tvMethod).background = if(item.isOfflinePayment()){
                    resolveDrawable(v.context, R.drawable.bg_tag_offline)
                }else{
                    resolveDrawable(v.context, R.drawable.bg_tag_online)
                }
                // paymentText is used as a string resource id. A value of 0 skips setText, so the
                // view keeps whatever text it already had.
                if(payment != 0) {
                    v.findViewById<TextView>(R.id.tvMethod).setText(payment)
                }

                //promo

                val promo = item.promoValue
                if (!promo.isNullOrEmpty()) {
                    v.findViewById<TextView>(R.id.tvPromo).visible()
                    // For founder-fund bookings, the promo text is replaced with a fixed label and
                    // an info icon is shown that reacts to taps.
                    if(item.isFounderFund){
                        v.findViewById<AppCompatImageView>(R.id.imvDetailFounderFund).visible()
                        v.findViewById<TextView>(R.id.tvPromo).text = v.context.getString(R.string.founder_fund)
                        v.findViewById<AppCompatImageView>(R.id.imvDetailFounderFund).setOnUserClickListener {
                            val url = presenter.repository.localSource.getFounderFundUrl()
                            // When no founder fund URL is stored, the tap does nothing.
                            if (url.isNullOrEmpty()) return@setOnUserClickListener
                            val i = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("global.taas.wez.driver.founder:")
                            )
                            v.context.startActivity(i)
                        }
                    } else {
                        v.findViewById<AppCompatImageView>(R.id.imvDetailFounderFund).setInvisible()
                        v.findViewById<TextView>(R.id.tvPromo).text = promo
                    }
                } else {
                    // Without a promo value, both the promo text and the founder fund icon are
                    // hidden.
                    v.findViewById<TextView>(R.id.tvPromo).setInvisible()
                    v.findViewById<AppCompatImageView>(R.id.imvDetailFounderFund).setInvisible()
                }
            }
        }
    }
}
