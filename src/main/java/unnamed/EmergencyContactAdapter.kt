/*
 * Binds a list of emergency contacts to RecyclerView rows. Each row shows the contact's name and
 * full number, and a tap passes that contact to the callback the owner supplies.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import global.taas.wez.driver.R

/** Rows of emergency contacts (name and full number); a tap hands the contact to [onClick]. */
class EmergencyContactAdapter(
    private val contacts: List<EmergencyContact>,
    private val onClick: (EmergencyContact) -> Unit
) : RecyclerView.Adapter<EmergencyContactAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvContactName)!!
        val phone: TextView = view.findViewById(R.id.tvContactPhone)!!
    }

    override fun getItemCount(): Int = contacts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.emergency_contact_item, parent, false))

    /**
     * The click listener captures the contact bound at this position, so a rebound row reports the
     * contact it shows now. A null phone leaves the number text empty.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val contact = contacts[position]
        holder.name.text = contact.name
        holder.phone.text = contact.phone?.full
        holder.itemView.setOnUserClickListener { onClick(contact) }
    }
}
