package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/** The fleet's services of a receipt, one row each: its name and its fee in [currencyISO]. */
class FleetServiceAdapter(context: Context, private val currencyISO: String) :
    ArrayAdapter<ServiceItem>(context, android.R.layout.simple_list_item_2, android.R.id.text1) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val item = getItem(position)
        view.findViewById<TextView>(android.R.id.text1)!!.text = item?.name
        view.findViewById<TextView>(android.R.id.text2)!!.text = CurrencyFormatter.format(currencyISO, item?.fee ?: 0.0)
        return view
    }
}
