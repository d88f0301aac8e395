/*
 * Shows the referral report for one date range, which comes from the activity's intent. The view
 * model loads the report, and an observer fills the total and the list each time a report arrives.
 * The request is sent only while the view model holds no report, so a rebuilt view over a kept
 * view model reuses the loaded one.
 */
package com.ralvalix.driver.ui.referral.report_detail

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.BaseAppFragment
import unnamed.CurrencyFormatter
import unnamed.DateUtils
import unnamed.ReferralReportParams

/**
 * The referral report for the range the driver chose ("intentReferralReport" extra): the sum of
 * the earnings, then one row per earning (passenger, day, amount).
 */
class ReferralReportDetailFragment @Inject constructor() : BaseAppFragment<ReferralReportDetailViewModel>() {

    override val layoutId: Int
        get() = R.layout.referral_report_detail_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This cast throws if the activity was started without the extra.
        val params = requireActivity().intent.getSerializableExtra("intentReferralReport") as ReferralReportParams
        val total = view.findViewById<TextView>(R.id.tvReferralTotal)!!
        val list = view.findViewById<ListView>(R.id.lvReferralReport)!!
        // With no rows the list shows its empty text instead.
        list.emptyView = view.findViewById(R.id.tvReferralReportEmpty)
        view.findViewById<TextView>(R.id.tvReferralRange)!!.text = getString(
            R.string.referral_report_range, params.fromDate, params.toDate
        )
        presenter!!.report.observe(viewLifecycleOwner) { report ->
            if (report == null) return@observe
            // The response's currency wins over the one in the params. If the response has none
            // and the params hold "USD", the total and every row are formatted in USD.
            val currency = report.currencyISO ?: params.currencyISO
            total.text = CurrencyFormatter.format(currency, report.totalEarning)
            list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
                report.list.orEmpty().map { row ->
                    getString(R.string.referral_report_row, row.passengerName ?: "",
                        DateUtils.toDisplayDate(row.completedTime ?: ""), CurrencyFormatter.format(currency, row.earning))
                })
        }
        if (presenter!!.report.value == null) presenter!!.getReferralReport(params)
    }
}
