/*
 * Shows the driver's earnings for a chosen period as a bar chart with a total, plus links to
 * related report screens. onViewCreated loads the user id and currency, sets menu visibility and
 * the chart, builds twelve weekly periods as tabs, then listens for tab changes. Each tab
 * selection sets selectedIndex and calls fetchReport, whose result goes to showReport. showReport
 * draws seven daily bars for a week or one bar for a month or custom range, and locks the reload
 * image for sixty seconds. periodRanges and periodLabels are parallel lists in the same order with
 * the newest period last, and selectedIndex must point into both before fetchReport runs.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.tabs.TabLayout
import com.ralvalix.driver.ui.history.HistoryActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.reports.home.earningdetail.EarningActivity
import com.ralvalix.driver.ui.main.reports.report_booking_detail.ReportBookingDetailActivity
import com.ralvalix.driver.ui.main.reports.settlement.ReportSettlementActivity
import com.ralvalix.driver.ui.referral.report.ReferralReportActivity
import global.taas.wez.driver.R
import kotlinx.android.synthetic.main.report_frag.*
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject

class ReportFragment @Inject constructor(
) : BaseAppFragment<MainViewModel>(), OnChartValueSelectedListener {
    /**
     * Index into both periodRanges and periodLabels. fetchReport and the earning-detail label read
     * it, so it must be set again after either list is rebuilt.
     */
    private var selectedIndex: Int = 0
    private var barDataSet: BarDataSet? = null
    private var barColors: MutableList<Int>? = null
    private var currencies: List<Currency>? = null
    private var currency: Currency? = null
    private var report: ReportResponse2? = null
    private var reloadTimer: CountDownTimer? = null
    /**
     * True while setTabs rebuilds the tabs, so the tab listener ignores the automatic selection
     * TabLayout makes when the first tab is added.
     */
    private var updatingTabs = false
    /**
     * Entries of the chart's current data set; onValueSelected looks up the tapped entry here to
     * find its bar position.
     */
    private val barEntries = ArrayList<BarEntry>()
    private var currencyCode = ""
    private var driverId = ""
    /**
     * Passed to the report request; true only for the weekly period.
     */
    private var weeklyMode: Boolean = true
    private var periodLabels: MutableList<String> = mutableListOf()
    private var periodRanges: MutableList<DateRange> = mutableListOf()
    /**
     * Chooses the chart layout in showReport: seven daily bars for WEEKLY, one bar for MONTHLY and
     * CUSTOM.
     */
    private var period: Period = Period.WEEKLY
    private var selectedBarIndex: Int = -1
    /**
     * Cleared by the first handleAction call, so the fetch made there happens once per instance.
     */
    private var firstLoad = true
    /**
     * Lets the first tab selection fetch without locking the reload image; every later selection
     * locks it and starts the sixty-second timer.
     */
    private var skipNextTabReload = true

    enum class Period {
        CUSTOM,
        WEEKLY,
        MONTHLY
    }

    private fun setTabs(tabs: List<String>) {
        updatingTabs = true
        tabLayout.removeAllTabs()
        for (label in tabs) {
            tabLayout.addTab(tabLayout.newTab().setText(label))
        }

        // Scrolls toward the end so the newest tab, which is last, comes into view.
        tabLayout.scrollX = tabLayout.width
        // After the delay updatingTabs is false, so selecting the last tab fires onTabSelected,
        // which sets selectedIndex and fetches. If that tab is already selected, as with a single
        // custom tab, TabLayout reports a reselection and no fetch happens here. The safe call
        // covers the view being gone by then.
        tabLayout.postDelayed({
            updatingTabs = false
            tabLayout?.getTabAt(tabs.size - 1)?.select()
        }, 100)
    }

    override val layoutId: Int = R.layout.report_frag

    private fun fetchReport() {
        // With no periods built, nothing is requested. The request uses the range at
        // selectedIndex, the id and code from loadCurrencies, and weeklyMode. A null result shows
        // the retry sheet; any other result is drawn by showReport.
        if (periodRanges.isNotEmpty()) {
            presenter!!.getReportSettlement(
                periodRanges[selectedIndex].startTime,
                periodRanges[selectedIndex].endTime,
                driverId,
                currencyCode,
                weeklyMode
            ).observe(viewLifecycleOwner) { result ->
                if (result == null) showReloadError() else showReport(result.response)
            }
        }
    }

    /**
     * Unlocks the reload image so the user can retry by hand as well as from the sheet.
     */
    private fun showReloadError() {
        imgReload.isClickable = true
        imgReload.isEnabled = true
        imgReload.setImageResource(R.drawable.ic_reload)
        activity?.run { showCallOptionDialog() }
    }

    /**
     * Bottom sheet for a failed load: the left option switches the host, which must be a
     * MainActivity, to its map page; the other option calls fetchReport again.
     */
    private fun FragmentActivity.showCallOptionDialog() {
        showBottomOptions(
            this@showCallOptionDialog,
            R.string.error_server_unavailable,
            DialogOptions(
                titleRes = R.string.try_again,
                leftTextRes = R.string.cancel
            ),
            { (this@showCallOptionDialog as MainActivity).selectMapPage() },
            { fetchReport() })
    }

    /**
     * Locks reload and restarts the sixty-second timer that unlocks it, then stores the report and
     * rebuilds the chart from an empty state.
     */
    private fun showReport(report: ReportResponse2?) {
        imgReload.isClickable = false
        imgReload.isEnabled = false
        imgReload.setImageResource(R.drawable.ic_reload_disable)
        startReloadTimer()
        this.report = report
        chart.clear()
        setupChart()
        when (period) {
            Period.MONTHLY, Period.CUSTOM -> {
                // A custom range has exactly one label, so index 0 is used; a month uses the label
                // of the tab at selectedIndex.
                val selectedLabel = if (period == Period.MONTHLY) periodLabels[selectedIndex] else periodLabels[0]
                showSingleBar(selectedLabel)
            }
            else -> showDailyBars()
        }
        // Both currency and totalEarning must be non-null here, or the !! throws.
        tvTotal.text = CurrencyFormatter.format(
            currency?.iso!!,
            report?.totalEarning?.toDouble()!!
        )
    }

    /**
     * Builds twelve ranges: this month from the 1st to today, then the eleven months before it,
     * each from the 1st at 00:00:00 to its last day at 23:59:59.
     */
    private fun buildMonthlyPeriodsList() {
        periodRanges.clear()
        periodLabels.clear()
        val now = Calendar.getInstance(Locale("vi", "VN"))
        val ft = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val labelFormat = SimpleDateFormat("MMMM", Locale.getDefault())
        var endTime = String.format("%s 23:59:59", ft.format(now.time))
        now.set(Calendar.DAY_OF_MONTH, 1)
        var startTime = String.format("%s 00:00:00", ft.format(now.time))
        periodRanges.add(DateRange(startTime, endTime))
        periodLabels.add(getString(R.string.this_month))

        // Each pass steps back index months, fills that month, then steps forward index months,
        // returning to the current month before the next pass. Example in April: pass 1 gives
        // March 1 to March 31, pass 2 gives February 1 to February 28 or 29.
        for (index in 1 until 12) {
            now.add(Calendar.MONTH, -index)
            // Setting the 1st also discards any day clamped by the month arithmetic, e.g. 31
            // becoming 30.
            now.set(Calendar.DAY_OF_MONTH, 1)
            val label = labelFormat.format(now.time)
            startTime = String.format("%s 00:00:00", ft.format(now.time))
            now.set(Calendar.DAY_OF_MONTH, now.getActualMaximum(Calendar.DAY_OF_MONTH))
            endTime = String.format("%s 23:59:59", ft.format(now.time))
            periodRanges.add(DateRange(startTime, endTime))
            periodLabels.add(label)
            now.add(Calendar.MONTH, index)
        }
        // Oldest period first, so the current one is the last tab
        periodLabels = periodLabels.reversed().toMutableList()
        periodRanges = periodRanges.reversed().toMutableList()
        // Points at "this month", which is now last.
        selectedIndex = periodLabels.size - 1

        setTabs(periodLabels)
    }

    /**
     * Builds twelve week ranges: the current one from this week's Monday to today, then the eleven
     * earlier Monday-to-Sunday weeks. Which Monday DAY_OF_WEEK lands on follows the
     * first-day-of-week of the calendar built for the given locale.
     */
    private fun buildWeeklyPeriodsList() {
        periodRanges.clear()
        periodLabels.clear()
        val now = Calendar.getInstance(Locale("vi", "VN"))
        val ft = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val labelSdf = SimpleDateFormat("MMM dd", Locale.getDefault())
        val label2Sdf = SimpleDateFormat("dd", Locale.getDefault())
        var endTime = String.format("%s 23:59:59", ft.format(now.time))
        now.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        var startTime = String.format("%s 00:00:00", ft.format(now.time))
        periodRanges.add(DateRange(startTime, endTime))
        periodLabels.add(getString(R.string.this_week))

        // Each pass goes back seven days to the prior Monday, forward six to that week's Sunday
        // for the end, then back six so the next pass starts from that Monday. Labels look like
        // "Mar 03 - 09", with only the day for the end.
        for (index in 0 until 11) {
            now.add(Calendar.DATE, -7)
            val day1 = labelSdf.format(now.time)
            startTime = String.format("%s 00:00:00", ft.format(now.time))
            now.add(Calendar.DATE, 6)
            val day2 = label2Sdf.format(now.time)
            endTime = String.format("%s 23:59:59", ft.format(now.time))
            periodRanges.add(DateRange(startTime, endTime))
            periodLabels.add("$day1 - $day2")
            now.add(Calendar.DATE, -6)
        }
        // Oldest period first, so the current one is the last tab
        periodLabels = periodLabels.reversed().toMutableList()
        // selectedIndex is not set here; callers set it, and so does the delayed tab selection in
        // setTabs.
        periodRanges = periodRanges.reversed().toMutableList()

        setTabs(periodLabels)
    }

    /**
     * Fixed look with zoom and scaling off, both y axes hidden, no legend, and x labels at the
     * bottom one per whole x value. showReport calls it on each report because it clears the chart
     * first.
     */
    private fun setupChart() {
        chart.setNoDataText("")
        chart.setOnChartValueSelectedListener(this)
        chart.setPinchZoom(false)
        chart.setDrawBarShadow(false)
        chart.setDrawValueAboveBar(true)
        chart.setDrawGridBackground(false)
        chart.setScaleEnabled(false)
        chart.setAutoScaleMinMaxEnabled(false)
        chart.description.isEnabled = false
        chart.setMaxVisibleValueCount(60)
        chart.axisRight.isEnabled = false
        chart.setMinimumWidth(25)
        chart.setFitBars(true)
        chart.setExtraTopOffset(40f)

        val xAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)
        xAxis.granularity = 1f // only intervals of 1 day
        xAxis.textSize = 12f
        xAxis.textColor = resolveColor(requireContext(), R.color.text_sank)

        val leftAxis = chart.axisLeft
        chart.axisLeft.isEnabled = false
        // Bars start from zero even though the axis itself is hidden.
        leftAxis.axisMinimum = 0f

        val legend = chart.legend
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.setDrawInside(false)
        legend.isEnabled = false
        legend.yOffset = 0F

        chart.setOnChartValueSelectedListener(this)
        setupMarker()
    }

    /**
     * Returns true when setup cannot go on: no user id, or neither a selected currency nor any
     * listed one. Otherwise it stores driverId, currencies, currency and currencyCode and returns
     * false.
     */
    private fun loadCurrencies(): Boolean {
        presenter?.getUserId()?.let { id ->
            driverId = id
        } ?: return true
        currencies = presenter?.getCurrencies()
        // Falls back to the first listed currency. An empty list returns true here.
        currency = presenter?.getSelectedCurrency() ?: currencies?.firstOrNull() ?: return true
        // A currency without an iso code falls back to "USD".
        currencyCode = currency?.iso ?: "USD"
        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        tvCurrency.text = currencyCode

        val currencyList = currencies ?: return true
        // The currency label stays visible only when there is more than one currency to switch
        // between.
        if (currencyList.size > 1) tvCurrency.text = currencyCode
        else tvCurrency.setGone()

        return false
    }

    /**
     * Shows or hides each report link from presenter flags, then wires all of them. The
     * settlement, referral and booking-detail screens receive the code currently shown in
     * tvCurrency.
     */
    private fun updateReportMenuVisibility() {
        if (presenter!!.isSubscriptionActive()) {
            tvReferral.setVisible()
            viewReferral.setVisible()
        } else {
            tvReferral.setGone()
            viewReferral.setGone()
        }
        if (presenter!!.isShareEnabled()) {
            tvReceipt.setGone()
            tvBookingDetail.setGone()
            viewBookingDetail.setGone()
            viewReceipt.setGone()
        } else {
            tvBookingDetail.setVisible()
            tvReceipt.setVisible()
            viewBookingDetail.setVisible()
            viewReceipt.setVisible()
        }
        // A poll interval of 1 hides the receipt link even when sharing is off.
        if (presenter!!.getPollInterval() == 1) tvReceipt.setGone()
        if (presenter!!.isFleetLocked) {
            tvSettlement.setVisible()
            viewSettlement.setVisible()
        } else {
            tvSettlement.setGone()
            viewSettlement.setGone()
        }
        tvSettlement.setOnUserClickListener {
            activity?.startActivity(
                ReportSettlementActivity.createIntent(
                    requireActivity(),
                    tvCurrency.text.toString()
                )
            )
        }
        tvReceipt.setOnUserClickListener {
            activity?.startActivity(
                HistoryActivity.createIntent(
                    requireActivity()
                )
            )
        }
        tvReferral.setOnUserClickListener {
            activity?.startActivity(
                ReferralReportActivity.createIntent(
                    requireActivity(),
                    tvCurrency.text.toString()
                )
            )
        }
        imgCalendar.setOnUserClickListener { showCalendarDialog() }
        tvCurrency.setOnUserClickListener { showCurrencyDialog() }
        tvBookingDetail.setOnUserClickListener {
            activity?.startActivity(
                ReportBookingDetailActivity.createIntent(
                    requireActivity(),
                    tvCurrency.text.toString()
                )
            )
        }
        // Opens the earning detail for the loaded report with the current tab's label; before a
        // report has loaded nothing happens. tvEarnings and imgNext below do the same.
        tvTotal.setOnUserClickListener {
            report?.run {
                activity?.startActivity(
                    EarningActivity.createIntent(
                        requireActivity(),
                        this,
                        periodLabels[selectedIndex],
                        currencyCode
                    )
                )
            }
        }
        tvEarnings.setOnUserClickListener {
            report?.run {
                activity?.startActivity(
                    EarningActivity.createIntent(
                        requireActivity(),
                        this,
                        periodLabels[selectedIndex],
                        currencyCode
                    )
                )
            }
        }
        imgNext.setOnUserClickListener {
            report?.run {
                activity?.startActivity(
                    EarningActivity.createIntent(
                        requireActivity(),
                        this,
                        periodLabels[selectedIndex],
                        currencyCode
                    )
                )
            }
        }
    }

    /**
     * Replaces any running timer. After sixty seconds it unlocks the reload image, and onTick does
     * nothing. The safe call on imgReload covers the view being gone when it fires.
     */
    private fun startReloadTimer() {
        reloadTimer?.cancel()
        reloadTimer = object : CountDownTimer(60 * 1000, 1 * 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                imgReload?.let {
                    it.isClickable = true
                    it.isEnabled = true
                    it.setImageResource(R.drawable.ic_reload)
                }
            }
        }.apply { start() }
    }

    /**
     * Draws one bar at x = 1, labelled with label, whose height is the report's total earning. x =
     * 0 maps to the empty first label.
     */
    private fun showSingleBar(label: String) {
        chart.axisLeft.isEnabled = false
        barEntries.clear()
        val values = mutableListOf<String>().apply {
            add("")
            add(label)
        }
        chart.xAxis.labelCount = values.size
        chart.xAxis.valueFormatter = IndexAxisValueFormatter(values)
        val earning = report?.totalEarning?.toFloat()!!
        barEntries.add(BarEntry(1f, earning))

        when {
            // With no data, as after chart.clear() in showReport, a new one-colour data set with
            // bar width 0.15 is created. Otherwise the existing first set takes the new entries
            // and the chart is told its data changed.
            null == chart.data || chart.data.dataSetCount <= 0 -> {
                barDataSet = BarDataSet(barEntries, "").apply {
                    setDrawValues(false)
                    color = resolveColor(requireContext(), R.color.chart_highlight)
                }
                val dataSet = mutableListOf<BarDataSet>().apply {
                    barDataSet?.let { add(it) }
                }
                val data = BarData(dataSet).apply {
                    setValueTextSize(12f)
                    setDrawValues(false)
                    barWidth = .15f
                }
                chart.data = data
            }
            else -> {
                chart.barData.barWidth = .15f
                barDataSet = chart.data.getDataSetByIndex(0) as BarDataSet
                chart.data = chart.barData
                barDataSet!!.values = barEntries
                chart.data.notifyDataChanged()
                chart.notifyDataSetChanged()
            }
        }
        setupMarker()
        val earning1 = report?.totalEarning?.toFloat()
        // Requests the highlight for the point (1, earning), so the marker for the single bar
        // appears without a tap.
        chart.highlightValue(chart.getHighlightByTouchPoint(1f, earning1!!))
        for (set in chart.data.dataSets) (set as BarDataSet).setHighLightAlpha(1)
        chart.invalidate()
    }

    /**
     * Draws seven bars at x = 1 to 7, one per entry of report.statistics, which must hold at least
     * seven entries.
     */
    private fun showDailyBars() {
        barEntries.clear()
        val colors = arrayListOf<Int>()
        // shortWeekdays is indexed by the Calendar day constants: index 0 is empty, 1 is Sunday,
        // and 2 to 7 are Monday to Saturday.
        val days = DateFormatSymbols.getInstance().shortWeekdays
        // Builds the labels "", Monday to Saturday, then Sunday. x = 1 shows Monday with
        // statistics[0], and x = 7 shows Sunday with statistics[6].
        val values = arrayListOf<String>().apply {
            add("")
            addAll(days.copyOfRange(2, 8))
            add(days[1])
        }
        chart.xAxis.labelCount = values.size
        chart.xAxis.valueFormatter = IndexAxisValueFormatter(values)
        for (index in 1 until 8) {
            barEntries.add(
                BarEntry(
                    index.toFloat(),
                    report?.statistics!![index - 1].totalEarning
                )
            )
            // One colour per bar, all the highlight colour; onValueSelected later rewrites these
            // per bar.
            colors.add(resolveColor(requireContext(), R.color.chart_highlight))
        }

        when {
            // A new set with the per-bar colours and width 0.9 when the chart is empty, otherwise
            // the existing first set is refilled.
            null == chart.data || chart.data.dataSetCount <= 0 -> {
                barDataSet = BarDataSet(barEntries, "")
                barDataSet!!.setDrawValues(false)
                barDataSet!!.colors = colors
                val dataSet = mutableListOf<BarDataSet>().apply {
                    barDataSet?.let { add(it) }
                }
                val data = BarData(dataSet).apply {
                    setValueTextSize(12f)
                    setDrawValues(false)
                    barWidth = .9f
                }
                chart.data = data
            }
            else -> {
                barDataSet = chart.data.getDataSetByIndex(0) as BarDataSet
                chart.barData.barWidth = .9f
                chart.data = chart.barData
                barDataSet!!.values = barEntries
                chart.data.notifyDataChanged()
                chart.notifyDataSetChanged()
            }
        }
        setupMarker()
        chart.invalidate()
    }

    /**
     * A new marker on every call, formatting values with the current currencyCode, so a currency
     * change shows in the marker after the next draw.
     */
    private fun setupMarker() {
        ChartMarkerView(requireContext(), currencyCode).apply {
            chartView = chart
            chart.marker = this
        }
    }

    @SuppressLint("InflateParams")
    private fun showCurrencyDialog() {
        val builder = activity?.let { getMessageBarBuilder(it) }
        val view = layoutInflater.inflate(R.layout.report_currencies_dialog, null, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rvCurrency)
        val cancelButton = view.findViewById<Button>(R.id.btnCancel)
        builder?.setView(view)
        val dialog = builder?.create()
        dialog?.setCanceledOnTouchOutside(false)
        currencies?.let {
            recyclerView.adapter = CurrencyAdapter(it) { target ->
                tvCurrency.text = target.iso
                target.iso?.let { value -> currencyCode = value }
                // The current period is last in periodRanges after either builder, and it is the
                // only one for a custom range.
                selectedIndex = periodRanges.size - 1
                fetchReport()
                currency = target
                presenter?.setSelectedCurrency(currency!!)
                bus.post(CurrencyChangedEvent())
                dialog?.cancel()
            }
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        }
        cancelButton.setOnUserClickListener { dialog?.cancel() }
        dialog?.show()
    }

    @SuppressLint("InflateParams")
    private fun showCalendarDialog() {
        val builder = activity?.let { getMessageBarBuilder(it) }
        val view = layoutInflater.inflate(R.layout.report_calendar_dialog, null, false)
        val weeklyButton = view.findViewById<Button>(R.id.btnWeekly)
        val monthlyButton = view.findViewById<Button>(R.id.btnMonthly)
        val customButton = view.findViewById<Button>(R.id.btnCustom)
        val cancelButton = view.findViewById<Button>(R.id.btnCancel)
        builder?.setView(view)
        val dialog = builder?.create()
        dialog?.setCanceledOnTouchOutside(false)
        customButton.setOnUserClickListener {
            dialog?.cancel()
            showDatePickerDialog()
        }
        monthlyButton.setOnUserClickListener {
            period = Period.MONTHLY
            weeklyMode = false
            dialog?.cancel()
            buildMonthlyPeriodsList()
            selectedIndex = periodRanges.size - 1
            fetchReport()
        }
        weeklyButton.setOnUserClickListener {
            period = Period.WEEKLY
            weeklyMode = true
            dialog?.cancel()
            buildWeeklyPeriodsList()
            selectedIndex = periodRanges.size - 1
            fetchReport()
        }
        cancelButton.setOnUserClickListener { dialog?.cancel() }
        dialog?.show()
    }

    @SuppressLint("InflateParams")
    private fun showDatePickerDialog() {
        val builder = activity?.let { getMessageBarBuilder(it) }
        val root = layoutInflater.inflate(R.layout.report_date_picker_dialog, null, false)
        val fromDate = root.findViewById<DatePicker>(R.id.fromDatePicker)
        val toDate = root.findViewById<DatePicker>(R.id.toDatePicker)
        builder?.setView(root)
            ?.setPositiveButton(getString(R.string.set), null)
            ?.setNegativeButton(getString(R.string.cancel), null)
        val dialog = builder?.create()
        if (dialog != null) {
            dialog.setOnShowListener { _ ->
                val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                positiveButton.setOnUserClickListener {
                    val calendar = Calendar.getInstance()
                    val dayMonthDisplayFormat = SimpleDateFormat("MMM dd", Locale.getDefault())
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    // Only the formatted date is used below; the time of day left from getInstance
                    // does not matter.
                    calendar.set(fromDate.year, fromDate.month, fromDate.dayOfMonth)
                    val fromTime = String.format("%s 00:00:00", sdf.format(calendar.time))
                    val startDate = dayMonthDisplayFormat.format(calendar.time)
                    calendar.set(toDate.year, toDate.month, toDate.dayOfMonth)
                    val endDate = dayMonthDisplayFormat.format(calendar.time)
                    val toTime = String.format("%s 23:59:59", sdf.format(calendar.time))
                    // parse reads only the leading date, so the times are ignored and equal dates
                    // pass. Example: from Mar 10 to Mar 09 shows the error.
                    if (sdf.parse(fromTime).after(sdf.parse(toTime))) {
                        requireActivity().showSnackbarRes(R.string.error_choose_end_date)
                    } else {
                        // A custom range replaces all tabs with one, labelled like "Mar 01 - Mar
                        // 15", and selectedIndex becomes 0.
                        period = Period.CUSTOM
                        weeklyMode = false
                        periodRanges.clear()
                        periodLabels.clear()
                        dialog.cancel()
                        periodRanges.add(DateRange(fromTime, toTime))
                        periodLabels.add("$startDate - $endDate")
                        setTabs(periodLabels)
                        tabLayout.setTabHorizontalPadding(resources.displayMetrics.widthPixels / 2)
                        selectedIndex = periodLabels.size - 1
                        fetchReport()
                    }
                }
                negativeButton.setOnUserClickListener { dialog.cancel() }
            }
        }
        dialog?.show()
    }

    /**
     * Applies only to the multi-bar chart; a single bar keeps its colour. Finds the tapped bar's
     * position in barEntries, then writes the highlight colour there and chart_dart everywhere
     * else. Example: tapping Wednesday gives position 2.
     */
    override fun onValueSelected(e: Entry, h: Highlight) {
        if (chart.data.entryCount != 1) {
            selectedBarIndex = barEntries.indexOf(e)
            barColors = chart.data.getDataSetForEntry(e).colors
            for (index in barColors!!.indices) {
                when (index) {
                    selectedBarIndex -> barColors!![index] =
                        resolveColor(requireContext(), R.color.chart_highlight)
                    else -> barColors!![index] = resolveColor(requireContext(), R.color.chart_dart)
                }
            }
            chart.invalidate()
            for (set in chart.data.dataSets) (set as BarDataSet).setHighLightAlpha(1)
        }
    }

    /**
     * Puts every bar back to the highlight colour. It relies on barColors having been set by an
     * earlier onValueSelected.
     */
    override fun onNothingSelected() {
        if (chart.data.entryCount != 1) {
            barColors!!.run { indices.forEach { set(it, resolveColor(requireContext(), R.color.chart_highlight)) } }
            chart.invalidate()
        }
    }

    /**
     * Stops the reload timer so it does not fire after the view is destroyed.
     */
    override fun onDestroyView() {
        reloadTimer?.cancel()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("firstLoad", firstLoad)
        super.onSaveInstanceState(outState)
    }

    /**
     * While firstLoad is true, the first call fetches the newest period. Then destination picks a
     * screen: "receipt" and "bookingDetail" always open one, "settlement" only when the fleet is
     * locked, and "referral" only with an active subscription. Null or any other value opens
     * nothing.
     */
    fun handleAction(destination: String?) {
        if (firstLoad) {
            firstLoad = false
            selectedIndex = periodLabels.size - 1
            fetchReport()
        }
        when (destination) {
            "receipt" -> activity?.startActivity(HistoryActivity.createIntent(requireActivity()))
            "bookingDetail" -> activity?.startActivity(
                ReportBookingDetailActivity.createIntent(
                    requireActivity(),
                    tvCurrency.text.toString()
                )
            )
            "settlement" -> if (presenter!!.isFleetLocked) {
                activity?.startActivity(
                    ReportSettlementActivity.createIntent(
                        requireActivity(),
                        tvCurrency.text.toString()
                    )
                )
            }
            "referral" -> {
                if (presenter!!.isSubscriptionActive()) {
                    activity?.startActivity(
                        ReferralReportActivity.createIntent(
                            requireActivity(),
                            tvCurrency.text.toString()
                        )
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stops when loadCurrencies found no user or currency, leaving the menu, tabs, chart and
        // listeners unset.
        if (loadCurrencies()) {
            return
        }
        updateReportMenuVisibility()
        setupChart()
        buildWeeklyPeriodsList()

        tabLayout.setTabHorizontalPadding(resources.displayMetrics.widthPixels / 2)
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (updatingTabs) return
                if (skipNextTabReload) {
                    skipNextTabReload = false
                } else {
                    imgReload.isClickable = false
                    imgReload.isEnabled = false
                    imgReload.setImageResource(R.drawable.ic_reload_disable)
                    startReloadTimer()
                }
                // The tab position indexes periodRanges directly because setTabs adds tabs in
                // periodLabels order.
                selectedIndex = tab.position
                fetchReport()
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })
        // Reload refetches the selected period; the image stays disabled during the sixty seconds
        // after each report.
        imgReload.setOnUserClickListener { fetchReport() }
        // After a restore, handleAction(null) does the first-load fetch without opening any
        // screen.
        if (savedInstanceState != null) {
            handleAction(null)
        }
    }
}
