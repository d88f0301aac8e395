package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A day's parts as the date row shows them: month name, year, day of the month, weekday. */
object CalendarFormatter {
    fun formatMonth(date: Date): String = SimpleDateFormat("MMMM", Locale.getDefault()).format(date)

    fun formatYear(date: Date): String = SimpleDateFormat("yyyy", Locale.getDefault()).format(date)

    fun formatDayNumber(date: Date): String = SimpleDateFormat("d", Locale.getDefault()).format(date)

    fun formatDayName(date: Date): String = SimpleDateFormat("EEE", Locale.getDefault()).format(date)
}
