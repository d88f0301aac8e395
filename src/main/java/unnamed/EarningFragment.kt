package unnamed

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import global.taas.wez.driver.R
import javax.inject.Inject

/**
 * The earnings of one report period, as EarningActivity was started with them: the "report"
 * extra, and the period's title and currency in the "bundle" extra. The total, the number of
 * bookings, then one row per day.
 */
class EarningFragment @Inject constructor() : BaseAppFragment<EarningViewModel>() {

    override val layoutId: Int
        get() = R.layout.report_earnings_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val intent = requireActivity().intent
        val report = intent.getSerializableExtra("report") as ReportResponse2
        val bundle = intent.getBundleExtra("bundle")
        val iso = bundle?.getString("iso") ?: report.currencyISO
        view.findViewById<TextView>(R.id.tvEarningTitle)!!.text = bundle?.getString("title")
        view.findViewById<TextView>(R.id.tvEarningTotal)!!.text = CurrencyFormatter.format(iso, report.totalEarning)
        view.findViewById<TextView>(R.id.tvEarningBookings)!!.text =
            getString(R.string.earning_bookings, report.totalBookings)
        view.findViewById<ListView>(R.id.lvEarnings)!!.adapter = ArrayAdapter(requireContext(),
            android.R.layout.simple_list_item_1, report.statistics.orEmpty().map { day ->
                getString(R.string.earning_day_row, DateUtils.toDisplayDate(day.date ?: ""),
                    day.totalBookings, CurrencyFormatter.format(iso, day.totalEarning.toDouble()))
            })
    }
}
