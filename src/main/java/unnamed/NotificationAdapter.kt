/*
 * Shows the inbox messages as rows, from a private copy of the list with a separate list of
 * selected messages. A row's title is bold while its message is unread, and a selected row is
 * activated with the selected background. setItems and setSelectedItems replace their list and
 * redraw every row. removeItem drops a message from both lists without notifying, so the caller
 * must refresh the rows itself.
 */
package unnamed

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import global.taas.wez.driver.R

/**
 * The inbox rows: title, text and date of each message; unread ones in bold, selected ones marked.
 * [hasNextPage] is what the inbox knew of further pages when it was made.
 */
class NotificationAdapter(private val hasNextPage: Boolean) : RecyclerView.Adapter<NotificationAdapter.Holder>() {

    private val items = ArrayList<Notification2>()
    private val selected = ArrayList<Notification2>()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tvNotificationTitle)!!
        val content: TextView = view.findViewById(R.id.tvNotificationContent)!!
        val date: TextView = view.findViewById(R.id.tvNotificationDate)!!
    }

    fun setItems(list: List<Notification2>) {
        // Clearing first would empty the source if the same list object were passed in, so that
        // case only redraws.
        if (list !== items) {
            items.clear()
            items.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun setSelectedItems(list: List<Notification2>) {
        selected.clear()
        selected.addAll(list)
        notifyDataSetChanged()
    }

    fun removeItem(notification: Notification2) {
        // Removes the first message that equals this one by value, not by identity.
        items.remove(notification)
        selected.remove(notification)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.notification_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.title.setTypeface(null, if (item.read) Typeface.NORMAL else Typeface.BOLD)
        holder.content.text = item.content
        holder.date.text = item.createdDate
        // Selection is matched with the data class's equals, so every field, read included, must
        // agree with the selected copy.
        holder.itemView.isActivated = selected.contains(item)
        holder.itemView.setBackgroundResource(
            if (selected.contains(item)) R.color.selected_row else android.R.color.transparent)
    }
}
