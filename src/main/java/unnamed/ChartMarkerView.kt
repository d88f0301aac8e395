/*
 * Marker for the report chart. Each time a bar is highlighted, it writes that entry's y value as
 * money in the given currency, then calls the base refresh so the marker is laid out with the new
 * text.
 */
package unnamed

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import global.taas.wez.driver.R

/** The report chart's marker: the earning of the bar touched, in [currencyCode]. */
class ChartMarkerView(context: Context, private val currencyCode: String) :
    MarkerView(context, R.layout.chart_marker) {

    override fun refreshContent(e: Entry, highlight: Highlight) {
        findViewById<TextView>(R.id.tvMarker)!!.text = CurrencyFormatter.format(currencyCode, e.y.toDouble())
        super.refreshContent(e, highlight)
    }
}
