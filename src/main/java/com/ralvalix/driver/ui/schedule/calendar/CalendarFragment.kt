package com.ralvalix.driver.ui.schedule.calendar

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CalendarView
import com.ralvalix.driver.ui.schedule.ScheduleViewModel
import global.taas.wez.driver.R
import unnamed.BaseAppFragment
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

/**
 * The departure date picker: starts on the date given ("selectDate", else today) and gives the
 * picked day back as the result ("selectedDate"); days before today can't be picked.
 */
class CalendarFragment @Inject constructor() : BaseAppFragment<ScheduleViewModel>() {

    override val layoutId: Int
        get() = R.layout.calendar_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val calendarView = view.requireViewById<CalendarView>(R.id.calendarView)
        calendarView.minDate = System.currentTimeMillis() - 1000
        (requireActivity().intent.getSerializableExtra("selectDate") as? Date)?.let { calendarView.date = it.time }
        calendarView.setOnDateChangeListener { _, year, month, day ->
            val picked = Calendar.getInstance().apply { set(year, month, day) }.time
            requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("selectedDate", picked))
            requireActivity().finish()
        }
    }
}
