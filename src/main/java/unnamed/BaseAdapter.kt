package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A list adapter over [items]: pages are appended with [updateItems], a refresh starts with [clear]. */
abstract class BaseAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    val items = ArrayList<T>()

    fun getItem(position: Int): T = items[position]

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = items[position].hashCode().toLong()

    fun updateItems(list: List<T>) {
        items.addAll(list)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun isEmpty(): Boolean = items.isEmpty()

    fun hasItems(): Boolean = items.isNotEmpty()

    fun addItem(item: T) {
        items.add(item)
    }

    fun removeItem(item: T) {
        items.remove(item)
    }

    /** Puts [item] in the place of the equal item in the list; an item not in the list is left out. */
    fun updateItem(item: T) {
        val index = items.indexOf(item)
        if (index != -1) items[index] = item
    }
}

/** A row that shows one item. */
abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(any: Any)
}

/** An adapter whose rows fall under headers: rows with the same header id share one header. */
interface Bindable<VH : RecyclerView.ViewHolder> {
    fun getHeaderItemCount(): Int
    fun getHeaderId(position: Int): Long
    fun onCreateHeaderViewHolder(parent: ViewGroup): VH
    fun bindItem(holder: VH, position: Int)
}
