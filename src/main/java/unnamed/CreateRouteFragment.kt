/*
 * Lets the user choose a day from a single-row calendar strip, a time slot from a bottom-sheet
 * number picker and a seat count, then sends these with the route's id and number to the view
 * model's createRoute. onViewCreated reads the route from the view model, starts loading it and
 * observes route, offer-status and error LiveData. When route data arrives, bindRoute sets up the
 * seat controls, location and price labels and the calendar, and may move the selection to
 * tomorrow. The fields selectedDayOffset, selectedDate, selectedTime and selectedTimeIndex tie the
 * calendar selection to the slots in timeRanges. The create button is enabled only while all three
 * inputs are set.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.NumberPicker
import com.ralvalix.driver.ui.schedule.calendar.CalendarActivity
import global.taas.wez.driver.R
import kotlinx.android.synthetic.main.calendar_item.view.*
import kotlinx.android.synthetic.main.preferred_create_route_frag.*
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

class CreateRouteFragment @Inject constructor() : BaseAppFragment<CreateRouteViewModel>() {
    /**
     * Position of the chosen day in the calendar strip, 0 being today; buildTimeRanges drops
     * finished slots only when it is 0, and onActivityResult turns a picked date into this index.
     */
    private var selectedDayOffset = 0
    /**
     * Set when a day is selected and cleared when it is deselected; the time picker opens only
     * while it is non-null, and create falls back to the current date when it is null.
     */
    private var selectedDate: Date? = null
    private var selectedTime: String? = null
    /**
     * Indexes both the picker's displayed values and timeRanges; it is reset to 0 on every new day
     * selection.
     */
    private var selectedTimeIndex = 0
    /**
     * Set by selectEarliestTimeIfNeeded when today has no slot left; after that, selecting
     * position 0 hides the time selector and shows the prompt to choose another date.
     */
    private var timeAdjusted = false
    /**
     * Shared calendar that setupCalendar resets to now and fillDates then advances by one day per
     * entry, so once the dates are built it points at the last day rather than today.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Start and end pairs parallel to the picker's strings; rebuilt by buildTimeRanges and cleared
     * when a day is deselected.
     */
    private val timeRanges = ArrayList<kotlin.Pair<Date, Date>>()

    override val layoutId: Int
        get() = R.layout.preferred_create_route_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        onViewShown()
        setActivityTitle(getString(R.string.create_route))
        // With no route, this returns before the observers and click listeners are attached, so
        // the screen does not respond to input.
        val route = presenter!!.route ?: return
        presenter!!.loadRoute(route)
        val viewModel = presenter!!
        // Null route values are ignored; a non-null value runs bindRoute, which builds the
        // calendar and seat controls.
        viewModel.routeLiveData.observe(viewLifecycleOwner) { if (it != null) bindRoute(it) }
        viewModel.offerStatusLiveData.observe(viewLifecycleOwner) { handleOfferStatus(it) }
        viewModel.errorLiveData.observe(viewLifecycleOwner) { showError(it) }

        tvSelectTime.setOnUserClickListener {
            if (selectedDate != null) showTimePicker()
        }
        btnCreate.setOnUserClickListener {
            // Only the local end time of the chosen slot is sent as the time range; a missing
            // route id becomes an empty string, and a missing route number becomes 0.
            val timeRange = formatSelectedTimeEnd() ?: return@setOnUserClickListener
            val seatsRequired = parseSeatCount()
            val departureAt = DateUtils.formatForApi(selectedDate ?: Date())
            val routeId = route._id ?: ""
            val routeNumber = route.routeNumber ?: 0
            presenter!!.createRoute(timeRange, seatsRequired, routeId, routeNumber, departureAt)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Converts the date returned by CalendarActivity into a strip position from the difference in
     * day of year, then moves the selection from the old offset to it and scrolls there. Example:
     * today is day 360 of a 365-day year and the picked date is day 3 of the next year, so 3 - 360
     * + 365 = 8. A result that is not OK, has another request code or carries no data is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || requestCode != CALENDAR_REQUEST_CODE || data == null) return
        val date = data.getSerializableExtra("selectedDate") as Date
        val dateOffset = Calendar.getInstance().also { it.time = date }
        val today = Calendar.getInstance()
        var index = dateOffset[Calendar.DAY_OF_YEAR] - today[Calendar.DAY_OF_YEAR]
        // A date in the following year continues counting past the end of this year
        if (dateOffset[Calendar.YEAR] > today[Calendar.YEAR]) {
            index += today.getActualMaximum(Calendar.DAY_OF_YEAR)
        }
        calendar_date_2.deselect(
            selectedDayOffset)
        calendar_date_2.setItemsSelected(
            listOf(index), true)
        calendar_date_2.scrollToPosition(index)
        selectedDayOffset = index
    }

    /**
     * Reads the pair at selectedTimeIndex in timeRanges, converts its end to local time and
     * formats it with the flag set to true.
     */
    private fun formatSelectedTimeEnd(): String? {
        val range = timeRanges[selectedTimeIndex]
        val localTime = DateUtils.toLocal(range.second)
        return DateUtils.formatTime(localTime, true)
    }

    /**
     * Relies on the seat label always holding an integer string, as setupSeatControls and
     * refreshSeatCount write it; any other text makes toInt throw.
     */
    private fun parseSeatCount(): Int {
        return tvSeatNumber.text.toString().toInt()
    }

    /**
     * "Success" shows a message and closes the activity; "NotEnoughBalanceForAll" shows a snackbar
     * whose action does the same; other codes show nothing. Whatever the code, a response carrying
     * a trip posts that trip and then a TripRemovedEvent on the bus.
     */
    private fun handleOfferStatus(response: OfferResponse) {
        when (response.code) {
            "Success" -> {
                showInfo(requireActivity(), getString(R.string.offer_success), false)
                requireActivity().finish()
            }

            "NotEnoughBalanceForAll" -> {
                requireActivity().showSnackbar(
                    getString(R.string.not_enough_balance_for_all), onAction = {
                        showInfo(requireActivity(), getString(R.string.offer_success), false)
                        requireActivity().finish()
                    })
            }
        }
        response.trip ?: return
        bus.post(response.trip!!)
        bus.post(TripRemovedEvent())
    }

    /**
     * Maps known error codes to alerts; DepartureTimeInvalid and DepartureDateInvalid share one
     * message, and null, empty or unknown codes are ignored.
     */
    private fun showError(code: String?) {
        if (code.isNullOrEmpty()) return
        when (code) {
            "LimitPerDay" ->
                requireActivity().showAlert(getString(R.string.limit_per_day), false)
            "OverLapTrip" ->
                requireActivity().showAlert(getString(R.string.over_lap_trip), false)
            "NotEnoughBalanceForRequiredSeats" ->
                requireActivity().showAlert(getString(R.string.not_enough_balance_for_required_seats), false)
            "DepartureTimeInvalid" ->
                requireActivity().showAlert(getString(R.string.departure_date_time_invalid), false)
            "CarTypeInvalid" ->
                requireActivity().showAlert(getString(R.string.car_type_invalid), false)
            "DepartureDateInvalid" ->
                requireActivity().showAlert(getString(R.string.departure_date_time_invalid), false)
            "LimitWholeTime" ->
                requireActivity().showAlert(getString(R.string.limit_whole_time), false)
            "RouteNotFound" ->
                requireActivity().showAlert(getString(R.string.route_not_found), false)
        }
    }

    @SuppressLint("InflateParams")
    private fun showTimePicker() {
        val times = buildTimeRanges()?.toTypedArray() ?: return
        val promptView = layoutInflater.inflate(R.layout.picker_time_range_dialog, null)
        val bottomSheet = createBottomSheetDialog(requireContext())
        bottomSheet.setCancelable(false)
        val btnSetTime =
            promptView.findViewById<Button>(R.id.btnSetTime)
        val btnCancel =
            promptView.findViewById<Button>(R.id.btnCancel)
        val timePicker =
            promptView.findViewById<NumberPicker>(R.id.pkTimeRange)
        promptView.findViewById<ImageView>(R.id.imv_close).setOnUserClickListener {
            bottomSheet.cancel()
        }
        // If every slot today is over, times is empty and no picker is shown.
        if (times.isEmpty()) return
        // Picker values 0 to size - 1 map directly to times and timeRanges; wrapping is off, and
        // the picker starts at the previous selection.
        timePicker.maxValue = times.size - 1
        timePicker.minValue = 0
        timePicker.displayedValues = times
        timePicker.wrapSelectorWheel = false
        timePicker.value = selectedTimeIndex

        // Set stores both the slot text and its index, styles the label as chosen and rechecks
        // whether the create button may be enabled.
        btnSetTime.setOnUserClickListener {
            selectedTime = times[timePicker.value]
            tvSelectTime.apply {
                text = selectedTime
                setTextColor(resolveColor(requireActivity(), R.color.white))
                setTypeface(null, Typeface.BOLD)
                background = resolveDrawable(context, R.drawable.bg_blue_5)
            }
            selectedTimeIndex = timePicker.value
            updateCreateButton()
            bottomSheet.cancel()
        }
        btnCancel.setOnUserClickListener {
            bottomSheet.cancel()
        }
        bottomSheet.setContentView(promptView)
        bottomSheet.show()
    }

    // Slots of the configured length between the day's start and end time; for today only those not yet over
    private fun buildTimeRanges(): ArrayList<String>? {
        // Returns null when the duration is missing, so the picker does not open.
        val is24Hour = presenter!!.is24HourFormat
        val times = ArrayList<String>()
        val duration = presenter!!.durationMinutes ?: return null
        timeRanges.clear()
        // Now goes through the same toLocal and fromLocal steps as parseTime, so the comparisons
        // below use the same basis.
        val nowTime = DateUtils.fromLocal(DateUtils.toLocal(Date()))
        // Missing bounds default to midnight. Example: 08:00 to 10:00 with 30 minutes gives
        // 08:00-08:30, 08:30-09:00, 09:00-09:30 and 09:30-10:00; the next end, 10:30, passes 10:00
        // and ends the loop.
        var startTime = parseTime(presenter!!.timeRange.first ?: "00:00")
        val endTime = parseTime(presenter!!.timeRange.second ?: "00:00")
        var endMinutes = addMinutes(startTime, duration.toInt())
        while (true) {
            val start = DateUtils.formatDate(startTime, is24Hour, null)
            val end = DateUtils.formatDate(endMinutes, is24Hour, null)
            val timeSlot = String.format("%s - %s", start, end)
            // For today, a slot is kept while its end is after now, so a slot already in progress
            // is still offered; at 09:10 only 09:00-09:30 and 09:30-10:00 remain.
            if (selectedDayOffset == 0) {
                if (endMinutes > nowTime) {
                    times.add(timeSlot)
                    timeRanges.add(kotlin.Pair(startTime, endMinutes))
                }
            } else {
                times.add(timeSlot)
                timeRanges.add(kotlin.Pair(startTime, endMinutes))
            }
            // The first slot is always produced, because the bound is checked only after adding
            // it; the loop reaches endTime only with a positive duration.
            val nextEnd = addMinutes(endMinutes, duration.toInt())
            if (nextEnd > endTime) break
            startTime = endMinutes
            endMinutes = nextEnd
        }
        return times
    }

    /**
     * Expects "H:mm"-style text with two parts. It sets that hour and minute on today's date,
     * keeps the current seconds and milliseconds, and then normalises the result like the current
     * time.
     */
    private fun parseTime(time: String): Date {
        val parts = time.split(":")
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = parts[0].toInt()
        calendar[Calendar.MINUTE] = parts[1].toInt()
        val date = calendar.time
        return DateUtils.fromLocal(DateUtils.toLocal(date))
    }

    /**
     * Calendar.add carries into the next day, so 23:45 plus 30 minutes gives 00:15 of the
     * following day, which compares as later.
     */
    private fun addMinutes(date: Date, minutes: Int): Date {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.MINUTE, minutes)
        return cal.time
    }

    /**
     * The label shows the count truncated to an integer. At or above maxSeats only plus is
     * disabled, at or below 0 only minus is disabled, and otherwise both are enabled; the create
     * button is then rechecked.
     */
    private fun refreshSeatCount(count: Double) {
        tvSeatNumber.text =
            count.toInt().toString()
        if (count >= presenter!!.maxSeats) {
            tvMinus.isEnabled =
                true
            tvAdd.isEnabled =
                false
        } else if (count <= 0) {
            tvMinus.isEnabled =
                false
            tvAdd.isEnabled =
                true
        } else {
            tvAdd.isEnabled =
                true
            tvMinus.isEnabled =
                true
        }
        updateCreateButton()
    }

    private fun updateCreateButton() {
        // All three inputs are needed: a positive seat count, a selected day and a picked time.
        if (parseSeatCount() > 0 && selectedDate != null && selectedTime != null) {
            btnCreate.isEnabled =
                true
            btnCreate.setBackgroundTint(R.color.colorPrimary)
        } else {
            btnCreate.isEnabled = false
            btnCreate.setBackgroundTint(R.color.bgButtonMore)
        }
    }

    private fun setupSeatControls() {
        // The count starts at maxSeats, and both click listeners share this captured local, so
        // each bindRoute call starts counting again from maxSeats.
        var seatCount = presenter!!.maxSeats
        tvMinus.setOnUserClickListener {
            seatCount--
            refreshSeatCount(seatCount)
        }
        tvAdd.setOnUserClickListener {
            seatCount++
            refreshSeatCount(seatCount)
        }
        tvSeatNumber.text =
            seatCount.toInt().toString()
    }

    private fun bindRoute(route: RouteInfo) {
        setupSeatControls()
        // When routeNumber is 1, the first location is the drop-off and the second the pickup;
        // null or any other number swaps them.
        val dropOffLocation =
            if (route.routeNumber == null || route.routeNumber != 1) route.secondLocation else route.firstLocation
        val pickupLocation =
            if (route.routeNumber == null || route.routeNumber != 1) route.firstLocation else route.secondLocation

        // Both the month and the year label open CalendarActivity with the current selection, and
        // onActivityResult handles the result.
        tvMonth.setOnUserClickListener {
            startActivityForResult(CalendarActivity.createIntent(requireActivity(), null, selectedDate),
                CALENDAR_REQUEST_CODE)
        }
        tvYear.setOnUserClickListener {
            startActivityForResult(CalendarActivity.createIntent(requireActivity(), null, selectedDate),
                CALENDAR_REQUEST_CODE)
        }

        tvZoneName1.text =
            dropOffLocation?.name
        tvZoneName2.text =
            pickupLocation?.name

        // routeOneSetting is used only for routeNumber 1, and routeTwoSetting otherwise.
        val setting =
            if (route.routeNumber == null || route.routeNumber != 1) route.routeTwoSetting else route.routeOneSetting
        bindRouteDetails(setting)
        // setupCalendar selects today first, and only after that may selectEarliestTimeIfNeeded
        // move the selection on.
        setupCalendar()
        selectEarliestTimeIfNeeded()
    }

    private fun selectEarliestTimeIfNeeded() {
        // Applies only while today is selected.
        if (selectedDayOffset != 0) return
        val now = DateUtils.fromLocal(DateUtils.toLocal(Date()))
        val endTime = parseTime(presenter!!.timeRange.second ?: "00:00")
        // Today's last slot is over, so the selection moves on to tomorrow
        if (now > endTime) {
            calendar_date_2.deselect(0)
            calendar_date_2.setItemsSelected(
                listOf(1), true)
            timeAdjusted = true
        }
    }

    private fun setupCalendar() {
        // Resets the shared calendar to now before building the dates, so the strip always starts
        // with today.
        calendar.time = Date()
        val currentMonth = calendar[Calendar.MONTH]
        val today = calendar[Calendar.DAY_OF_MONTH]
        val dates = buildDates()
        val myCalendarViewManager: CalendarViewManager = CalendarItemManager()
        val myCalendarChangesObserver = object : CalendarChangesObserver {
            override fun onDateSelected(selected: Boolean, pos: Int, date: Date) {
                // Deselecting clears the date, the slots and the time, disables the create button
                // and puts the time label back in its unselected style.
                if (!selected) {
                    selectedDate = null
                    timeRanges.clear()
                    selectedTime = null
                    updateCreateButton()
                    tvSelectTime
                        .let {
                            it.isEnabled = true
                            it.text = getString(R.string.select_time)
                            it.setTextColor(resolveColor(requireActivity(), R.color.text_blue))
                            it.setTypeface(null, Typeface.NORMAL)
                            it.background = resolveDrawable(it.context, R.drawable.border_grey)
                        }
                    return
                }
                selectedDate = date
                // A new day disables create until a time is picked; the slot index goes back to 0
                // because that day's slots have not been built yet.
                btnCreate.isEnabled =
                    false
                tvMonth.text =
                    CalendarFormatter.formatMonth(date)
                tvYear.text =
                    CalendarFormatter.formatYear(date)
                selectedDayOffset = pos
                selectedTimeIndex = 0
                // Once today has been found to have no slot left, choosing today again shows the
                // prompt to pick another date instead of the time selector.
                if (timeAdjusted && selectedDayOffset == 0) {
                    tvSelectTime
                        .setGone()
                    tvSelectAnotherDate
                        .setVisible()
                } else {
                    tvSelectAnotherDate
                        .setInvisible()
                    tvSelectTime
                        .let {
                            it.setVisible()
                            it.isEnabled = true
                            it.text = getString(R.string.select_time)
                            it.setTextColor(resolveColor(requireActivity(), R.color.text_blue))
                            it.setTypeface(null, Typeface.NORMAL)
                            it.background = resolveDrawable(it.context, R.drawable.border_grey)
                        }
                }
                super.onDateSelected(selected, pos, date)
            }

            override fun onMonthChanged(
                weekNumber: String, monthNumber: String,
                monthName: String, year: String, date: Date,
            ) {
                // Keeps the month and year labels in step with the month scrolled into view.
                super.onMonthChanged(weekNumber, monthNumber,
                    monthName, year, date)
                tvMonth.text =
                    CalendarFormatter.formatMonth(date)
                tvYear.text =
                    CalendarFormatter.formatYear(date)
            }

            override fun onScrolled(scrollPosition: Int, dx: Int) {
                super.onScrolled(scrollPosition, dx)
            }

            override fun onCalendarReady() {
                super.onCalendarReady()
            }
        }
        // Every date in the strip may be selected.
        val mySelectionManager = CalendarSelectionFilter()
        val singleRowCalendar = calendar_date_2
        singleRowCalendar.setViewSize(
            calendar_date_2.width)
        singleRowCalendar.setCalendarViewManager(myCalendarViewManager)
        singleRowCalendar.setCalendarChangesObserver(myCalendarChangesObserver)
        singleRowCalendar.setCalendarSelectionManager(mySelectionManager)
        singleRowCalendar.setDates(dates)
        singleRowCalendar.initialize()
        // Position 0 is today, matching the reset of selectedDayOffset below.
        singleRowCalendar.setItemsSelected(listOf(0), true)
        selectedDayOffset = 0
        cleanupPresenter()
    }

    private fun bindRouteDetails(setting: RouteSetting?) {
        setting ?: return
        // Only exactly "mi" selects the mile label, because ignoreCase is false; any other unit
        // shows km.
        if ("mi".equals(presenter!!.distanceUnit, false)) {
            tvDistance.text =
                String.format("%s %s", CurrencyFormatter.formatNumber(
                    setting.distance!!), getString(R.string.mi))
        } else {
            tvDistance.text =
                String.format("%s %s", CurrencyFormatter.formatNumber(
                    setting.distance!!), getString(R.string.km))
        }
        // Shows the first entry of pricePerSeat, so distance and pricePerSeat must both be
        // non-null and the list non-empty.
        tvPrice.text =
            CurrencyFormatter.format(setting.pricePerSeat!![0].currencyISO,
                setting.pricePerSeat!![0].value)
    }

    private fun buildDates(): List<Date> {
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        val calendarDays = ArrayList<Date>()
        fillDates(calendarDays)
        return calendarDays
    }

    /**
     * Adds the calendar's current time and then dayCount more days, one day apart. For example,
     * dayCount 6 gives 7 dates from today to today + 6, whose positions match selectedDayOffset.
     */
    private fun fillDates(dates: MutableList<Date>): List<Date> {
        dates.add(calendar.time)
        for (index in 0 until presenter!!.dayCount) {
            calendar.add(Calendar.DATE, 1)
            val date = calendar.time
            dates.add(date)
        }
        return dates
    }

    private class CalendarItemManager : CalendarViewManager {
        override fun getItemLayoutId(position: Int, date: Date, isSelected: Boolean): Int {
            // Selected days use their own layout; bindView writes the same two views either way,
            // so both layouts are expected to contain them.
            return if (isSelected) R.layout.selected_calendar_item else R.layout.calendar_item
        }

        override fun bindView(
            holder: CalendarAdapter.CalendarViewHolder, date: Date, position: Int,
            isSelected: Boolean,
        ) {
            holder.itemView.tv_date_calendar_item.text =
                CalendarFormatter.formatDayNumber(date)
            holder.itemView.tv_day_calendar_item.text =
                CalendarFormatter.formatDayName(date)
        }
    }

    private class CalendarSelectionFilter : CalendarSelectionManager {
        override fun isDateSelectable(position: Int, date: Date): Boolean {
            return true
        }
    }

    companion object {
        /**
         * onActivityResult reacts only to results that carry this code.
         */
        private const val CALENDAR_REQUEST_CODE = 1
    }
}
