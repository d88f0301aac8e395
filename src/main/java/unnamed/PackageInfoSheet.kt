package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * The package sheet of a delivery receipt: the stop at [stopIndex] (as the stop rows number them:
 * 0 pick-up, 1 merchant, 2 and on the recipients) with its package details, or the whole order
 * when no stop is given.
 */
class PackageInfoSheet : Fragment() {
    var booking: BookingFare? = null
    var stopIndex: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = TextView(requireContext())
        val padding = (16 * resources.displayMetrics.density).toInt()
        text.setPadding(padding, padding, padding, padding)
        val info = booking?.deliveryInfo
        val index = stopIndex
        val stops: List<DeliveryInfo.DeliveryAddress?> = if (index == null || index < 2) {
            (info?.recipients ?: arrayListOf<DeliveryInfo.Recipient>())
        } else {
            listOf(info?.recipients?.getOrNull(index - 2))
        }
        text.text = stops.filterNotNull().joinToString("\n\n") { stop ->
            val lines = arrayListOf(stop.name ?: "", stop.address?.address ?: "")
            if (stop is DeliveryInfo.Recipient) stop.packageInfo?.forEach { (key, value) -> lines.add("$key: $value") }
            lines.filter { it.isNotEmpty() }.joinToString("\n")
        }
        return text
    }
}
