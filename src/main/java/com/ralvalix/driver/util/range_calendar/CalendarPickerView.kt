package com.ralvalix.driver.util.range_calendar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Calendar
import java.util.Date

/**
 * A row of the days from a first to a last day, on which the driver picks one day, several, or a
 * range (first and last day; a third tap starts again). [L] sets the days and returns the set-up
 * calls: [FluentInitializer.a] the selection mode, [FluentInitializer.b] / [FluentInitializer.c]
 * the days picked already. The listener ([k]) is told of each day picked (a) and of a selection
 * cleared (b).
 */
class CalendarPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** Selection modes. */
    enum class m { SINGLE, MULTIPLE, RANGE }

    /** Told of a day picked (a) and of the selection cleared (b, with the day that cleared it). */
    interface k {
        fun a(date: Date)
        fun b(date: Date)
    }

    inner class FluentInitializer {
        fun a(mode: m) = apply { this@CalendarPickerView.mode = mode; refresh() }
        fun b(date: Date) = apply { selected.clear(); selected.add(dayOf(date)); refresh() }
        fun c(dates: Collection<Date>) = apply { selected.clear(); dates.mapTo(selected) { dayOf(it) }; refresh() }
    }

    private var mode = m.SINGLE
    private val days = ArrayList<Date>()
    private val selected = ArrayList<Date>()
    private var listener: k? = null

    init {
        orientation = HORIZONTAL
    }

    /** Shows the days from [min] to [max]. */
    fun L(min: Date, max: Date): FluentInitializer {
        days.clear()
        selected.clear()
        removeAllViews()
        val day = Calendar.getInstance().apply { time = dayOf(min) }
        val last = dayOf(max)
        while (!day.time.after(last)) {
            val date = day.time
            days.add(date)
            addView(TextView(context).apply {
                text = day.get(Calendar.DAY_OF_MONTH).toString()
                gravity = Gravity.CENTER
                setPadding(8, 16, 8, 16)
                setOnClickListener { pick(date) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
        refresh()
        return FluentInitializer()
    }

    fun setOnDateSelectedListener(listener: k?) {
        this.listener = listener
    }

    /** The days picked, in order. */
    fun getSelectedDates(): List<Date> = selected.sorted()

    private fun pick(date: Date) {
        val full = when (mode) {
            m.SINGLE -> selected.isNotEmpty()
            m.RANGE -> selected.size >= 2
            m.MULTIPLE -> false
        }
        if (full) {
            selected.clear()
            listener?.b(date)
        }
        selected.add(date)
        listener?.a(date)
        refresh()
    }

    private fun refresh() {
        val picked = selected.sorted()
        for ((i, date) in days.withIndex()) {
            val inRange = if (mode == m.RANGE && picked.size >= 2) !date.before(picked.first()) && !date.after(picked.last())
            else picked.contains(date)
            val cell = getChildAt(i) as TextView
            cell.setBackgroundColor(if (inRange) Color.parseColor("#1976D2") else Color.TRANSPARENT)
            cell.setTextColor(if (inRange) Color.WHITE else Color.parseColor("#212121"))
        }
    }

    private fun dayOf(date: Date): Date = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time
}
