package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import global.taas.wez.driver.R

/**
 * One stop of a delivery offer: [index] 0 is the pick-up, 1 a merchant, 2 and up the recipients
 * (numbered when there are several). [infoMode] 1 shows the contact's name and phone with the
 * address; any other mode the address only.
 */
@SuppressLint("ViewConstructor")
class PersonalInfoView(
    context: Context,
    info: DeliveryInfo.DeliveryAddress?,
    index: Int,
    infoMode: Int,
    recipientCount: Int,
    isFoodOrMart: Boolean = false
) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        val title = when {
            index == 0 -> context.getString(R.string.pick_up)
            index == 1 -> context.getString(if (isFoodOrMart) R.string.merchant else R.string.pick_up)
            recipientCount > 1 -> context.getString(R.string.recipient_x, index - 1)
            else -> context.getString(R.string.recipient)
        }
        addView(TextView(context).apply { text = title })
        if (infoMode == 1 && !info?.name.isNullOrEmpty()) {
            addView(TextView(context).apply { text = listOfNotNull(info?.name, info?.phone).joinToString(" - ") })
        }
        addView(TextView(context).apply { text = info?.address?.address })
    }
}
