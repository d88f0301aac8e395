package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import global.taas.wez.driver.R

/**
 * One person of a delivery on the in-trip page: the sender (position 0), a merchant (1) or a
 * recipient (2 and on), with the name, the phone (a tap dials it) and the address of [address].
 * A tap on the row runs [onItemSelectedListener] while the row is enabled ([isEnable]); a
 * recipient may be taken off the delivery ([onRemoveListener]) while the page is in a selecting
 * mode ([selectMode]) and more than one recipient is left ([recipientSize]). Food and mart
 * orders ([isDeliveryOnly]) offer no phone for the merchant. When the person has no phone to
 * dial, [onInfoUpdatedListener] is told so.
 */
@SuppressLint("ViewConstructor")
class PersonInfoView(
    context: Context,
    address: DeliveryInfo.DeliveryAddress?,
    position: Int,
    selectMode: Boolean,
    recipientSize: Int,
    isEnable: Boolean,
    isDeliveryOnly: Boolean,
    onItemSelectedListener: (() -> Unit)? = null,
    onRemoveListener: (() -> Unit)? = null,
    onInfoUpdatedListener: OnInfoUpdatedListener? = null
) : LinearLayout(context) {

    /** Told a message for the driver about this person (such as: no phone to call). */
    fun interface OnInfoUpdatedListener {
        fun onInfoUpdated(message: String)
    }

    init {
        orientation = VERTICAL
        val title = when (position) {
            0 -> context.getString(R.string.pick_up)
            1 -> context.getString(R.string.bd_merchant)
            else -> context.getString(R.string.bd_recipient, position - 1)
        }
        addText(title)
        addText(address?.name)
        if (!(isDeliveryOnly && position == 1)) {
            addText(address?.phone ?: context.getString(R.string.bd_no_phone)).setOnUserClickListener {
                val phone = address?.phone
                if (phone.isNullOrEmpty()) {
                    onInfoUpdatedListener?.onInfoUpdated(context.getString(R.string.bd_no_phone))
                } else {
                    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
        }
        addText(address?.address?.address)
        isEnabled = isEnable
        if (isEnable && onItemSelectedListener != null) setOnUserClickListener { onItemSelectedListener() }
        if (onRemoveListener != null && selectMode && recipientSize > 1) {
            addText(context.getString(R.string.bd_remove)).setOnUserClickListener { onRemoveListener() }
        }
    }

    private fun addText(text: String?): TextView {
        val view = TextView(context)
        view.text = text
        addView(view)
        return view
    }
}
