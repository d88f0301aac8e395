/*
 * Shows each service in the given list as a bare TextView row built in code, with no layout file;
 * the fee, formatted by CurrencyFormatter in currency, is added only when showFee is set.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The chosen additional services of a booking, each with its fee in [currency] when [showFee]. */
class ServiceListAdapter(
    private val services: List<ServiceItem>,
    private val currency: String?,
    private val showFee: Boolean
) : RecyclerView.Adapter<ServiceListAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context))

    override fun getItemCount() = services.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val service = services[position]
        // With showFee the row reads the name, a space, then the formatted fee; without it, the
        // row shows just the name.
        holder.text.text = if (showFee) "${service.name} ${CurrencyFormatter.format(currency, service.fee)}" else service.name
    }
}
