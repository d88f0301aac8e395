/*
 * Shows the driver's settlement report in the currency passed to the host activity. A header is
 * dated from the first settlement in the history, there is one list row per settlement, and a
 * total gives what was earned since then. Two observers fill the views from the view model's
 * LiveData, and loading starts only when no report is held yet.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import global.taas.wez.driver.R
import javax.inject.Inject

/**
 * The settlement report in the currency ReportSettlementActivity was opened with (the "Currency"
 * extra): what the driver earned since the last settlement, then the past settlements.
 */
class ReportSettlementFragment @Inject constructor() : BaseAppFragment<ReportSettlementViewModel>() {

    override val layoutId: Int
        get() = R.layout.report_settlement_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing extra becomes an empty currency. That value is still passed to load and used
        // as the fallback currency for formatting.
        val currency = requireActivity().intent.getStringExtra("Currency") ?: ""
        val since = view.findViewById<TextView>(R.id.tvSettlementSince)!!
        val total = view.findViewById<TextView>(R.id.tvSettlementTotal)!!
        val list = view.findViewById<ListView>(R.id.lvSettlements)!!
        list.emptyView = view.findViewById(R.id.tvSettlementEmpty)
        presenter!!.history.observe(viewLifecycleOwner) { history ->
            val settlements = history?.response.orEmpty()
            // The first settlement in the reply dates the header. With no settlement or no date,
            // settlement_none is shown instead.
            since.text = settlements.firstOrNull()?.settledDate?.let {
                getString(R.string.settlement_since, DateUtils.toDisplayDate(it))
            } ?: getString(R.string.settlement_none)
            list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
                settlements.map {
                    // A settlement without its own currency is formatted in the screen's currency,
                    // and a missing date goes to toDisplayDate as an empty string.
                    getString(R.string.settlement_row, DateUtils.toDisplayDate(it.settledDate ?: ""),
                        it.totalBookings, CurrencyFormatter.format(it.currencyISO ?: currency, it.totalEarning))
                })
        }
        // A reply without a response leaves the total text unchanged.
        presenter!!.report.observe(viewLifecycleOwner) { report ->
            val earned = report?.response ?: return@observe
            total.text = getString(R.string.settlement_due, CurrencyFormatter.format(currency, earned.totalEarning),
                earned.totalBookings)
        }
        // When the presenter already holds a report, the observers above show it and no new
        // request is sent. load sets history before report.
        if (presenter!!.report.value == null) presenter!!.load(currency)
    }
}
