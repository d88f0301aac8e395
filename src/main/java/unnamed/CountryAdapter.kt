/*
 * Fills the country picker's rows: the base ArrayAdapter supplies a plain one-line text row, and
 * getView replaces its text with the country's name and calling code.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.qupworld.lib.library.Country

/** The rows of the country picker: each country's name and calling code. */
class CountryAdapter(context: Context) : ArrayAdapter<Country>(context, android.R.layout.simple_list_item_1) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        // Name and code are split by two spaces; a null item shows "null" for both.
        val country = getItem(position)
        (view as TextView).text = "${country?.mName}  ${country?.mCountryCodeStr}"
        return view
    }
}
