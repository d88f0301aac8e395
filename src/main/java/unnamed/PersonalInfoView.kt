package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import global.taas.wez.driver.R

/**
 * One stop of a delivery in its list: the pick-up ([recipientIndex] 0), a merchant (1) or a
 * recipient (2 and on; numbered when there are several, [toPickUpDistance] drop-offs in all), with
 * its name and address. Until the job is booked ([isBooked]) the address shows only its first
 * [distance] parts and no phone; then a tap on the phone calls [onCall], one on the row [onClickView].
 */
class PersonalInfoView(
    context: Context,
    recipient: DeliveryInfo.DeliveryAddress?,
    recipientIndex: Int,
    distance: Int,
    toPickUpDistance: Int,
    isBooked: Boolean = false,
    isFood: Boolean = false,
    isDropOff: Boolean = false,
    onClickView: (() -> Unit)? = null,
    onCall: ((String?) -> Unit)? = null,
    // the offer screen names isFood so
    isFoodOrMart: Boolean = false
) : LinearLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.personal_info_view, this, true)
        val title = when {
            recipientIndex == 0 -> context.getString(R.string.delivery_pick_up)
            recipientIndex == 1 -> context.getString(if (isFood || isFoodOrMart) R.string.delivery_restaurant else R.string.delivery_merchant)
            isDropOff && toPickUpDistance > 1 -> context.getString(R.string.delivery_drop_off_n, recipientIndex - 1)
            else -> context.getString(R.string.delivery_drop_off)
        }
        findViewById<TextView>(R.id.tvInfoTitle)!!.text = title
        findViewById<TextView>(R.id.tvInfoName)!!.text = recipient?.name
        val address = recipient?.address
        findViewById<TextView>(R.id.tvInfoAddress)!!.text = if (isBooked) address?.address else address?.shortAddress(distance)
        val phone = findViewById<View>(R.id.imvInfoCall)!!
        if (isBooked && !recipient?.phone.isNullOrEmpty() && onCall != null) {
            phone.setVisible()
            phone.setOnUserClickListener { onCall(recipient?.phone) }
        } else {
            phone.setGone()
        }
        if (onClickView != null) setOnUserClickListener { onClickView() }
    }
}
