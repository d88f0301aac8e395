package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/** The rows of the services dialog of a receipt: each service's name and fee in [currencyISO]. */
class ServiceFeeAdapter(context: Context, private val currencyISO: String?) :
    ArrayAdapter<ServiceItem>(context, android.R.layout.simple_list_item_2, android.R.id.text1) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val item = getItem(position)!!
        view.findViewById<TextView>(android.R.id.text1)!!.text = item.name
        view.findViewById<TextView>(android.R.id.text2)!!.text = CurrencyFormatter.format(currencyISO, item.fee)
        return view
    }
}
