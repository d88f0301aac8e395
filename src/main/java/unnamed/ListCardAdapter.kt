/*
 * Shows payment-method rows with a highlight in one of two modes. While nothing is picked, only
 * the row whose _id equals selectedCardId is highlighted. Once updateSelection supplies picks,
 * only those rows are highlighted. removeCards drops cards from both the list and the picks, and
 * both methods redraw every row.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import global.taas.wez.driver.R

/**
 * The top-up's payment methods: one row per card or e-wallet ([CreditCard.cardMask]), the chosen
 * one ([selectedCardId]) and those picked for deletion marked.
 */
class ListCardAdapter(
    private val cards: MutableList<CreditCard>,
    private val selectedCardId: String?,
    private val imageServer: String
) : RecyclerView.Adapter<ListCardAdapter.Holder>() {

    /**
     * Cards marked through updateSelection. While this is empty, the highlight falls back to
     * selectedCardId.
     */
    private val picked = ArrayList<CreditCard>()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.tvCardRow)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.top_up_card_item, parent, false))

    override fun getItemCount() = cards.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val card = cards[position]
        holder.label.text = card.cardMask
        // Example: if picked holds only card B, card A is not highlighted even when its _id equals
        // selectedCardId, because the fallback applies only while picked is empty.
        holder.itemView.isSelected = card in picked || (picked.isEmpty() && card._id == selectedCardId)
        // The background reads the isSelected value set on the line above, so these two lines must
        // stay in this order.
        holder.itemView.setBackgroundResource(if (holder.itemView.isSelected) R.color.text_sank else android.R.color.transparent)
    }

    fun updateSelection(selected: List<CreditCard>) {
        picked.clear()
        picked.addAll(selected)
        notifyDataSetChanged()
    }

    fun removeCards(removed: ArrayList<CreditCard>) {
        cards.removeAll(removed)
        picked.removeAll(removed)
        notifyDataSetChanged()
    }
}
