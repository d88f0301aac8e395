/*
 * Inflates a package row for one order item and fills its label and price.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import global.taas.wez.driver.R

/** The row of one order item in a package's details: "2 x name" and its price. */
object MenuItemViewFactory {
    class Row(val view: View)

    fun createView(item: MenuItem, context: Context): Row {
        val view = LayoutInflater.from(context).inflate(R.layout.package_item_row, null, false)
        /**
         * A quantity of 0 or less shows the bare name.
         */
        view.findViewById<TextView>(R.id.tv_label)!!.text =
            if (item.quantity > 0) context.getString(R.string.item_quantity_name, item.quantity, item.name) else item.name
        val price = item.price
        /**
         * The price counts at least one unit: 5.0 with quantity 0 shows 5.0, and with quantity 3
         * shows 15.0.
         */
        view.findViewById<TextView>(R.id.tv_value)!!.text =
            if (price == null) "" else CurrencyFormatter.format(price.iso, price.value * item.quantity.coerceAtLeast(1))
        return Row(view)
    }
}
