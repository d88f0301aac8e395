package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import global.taas.wez.driver.R

/**
 * One stop of a delivery receipt: the pick-up (index 0), a merchant (1) or a recipient (2 and on,
 * shown as "n/total"), its name and address. A click calls [onClick]. [merchant] is the shop the
 * driver buys at for the customer, named on the pick-up row.
 */
@SuppressLint("ViewConstructor")
class StopRowView(
    context: Context,
    stop: DeliveryInfo.DeliveryAddress?,
    index: Int,
    userType: Int,
    total: Int,
    merchant: DeliveryInfo.DeliveryAddress?,
    isHistory: Boolean,
    isEat: Boolean,
    onClick: () -> Unit
) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        val label = when (index) {
            0 -> context.getString(if (isEat) R.string.merchant else R.string.pickup)
            1 -> context.getString(R.string.merchant)
            else -> context.getString(R.string.recipient_of, index - 1, total)
        }
        addView(TextView(context).apply { text = label })
        val name = listOfNotNull(stop?.name, merchant?.name?.takeIf { index == 0 }).joinToString(" - ")
        if (name.isNotEmpty()) addView(TextView(context).apply { text = name })
        addView(TextView(context).apply { text = stop?.address?.address ?: "" })
        setOnClickListener { onClick() }
    }
}
