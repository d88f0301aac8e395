/*
 * Binds each zone to a plain CheckBox and reports toggles by position. The adapter never changes
 * the zone objects, so the caller has to update them from onToggle.
 */
package unnamed

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView

/** The marketplace zones, each with a check box; a change calls [onToggle] with its position and state. */
class ListZoneAdapter(
    private val zones: List<MarketplaceSettings.Zone>,
    private val onToggle: (Int, Boolean) -> Unit
) : RecyclerView.Adapter<ListZoneAdapter.Holder>() {

    class Holder(val check: CheckBox) : RecyclerView.ViewHolder(check)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(CheckBox(parent.context))

    override fun getItemCount() = zones.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val zone = zones[position]
        // The listener is removed before isChecked is set, so rebinding a recycled box does not
        // report a toggle the user never made.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.text = zone.zoneName
        holder.check.isChecked = zone.isCurrentZone
        // The position is read when the box is clicked, not captured at bind time.
        holder.check.setOnCheckedChangeListener { _, checked -> onToggle(holder.adapterPosition, checked) }
    }
}
