package unnamed

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The app's date helper for the server's time strings (ISO 8601, e.g.
 * "2024-05-01T08:30:00.000Z"). Strings without an offset are read in the device's zone.
 */
object DateUtils {

    private val PATTERNS = arrayOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd'T'HH:mmXXX",
        "yyyy-MM-dd'T'HH:mm",
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd HH:mm",
        "yyyy-MM-dd"
    )

    /** The instant of [time], or null when no known pattern reads the whole string. */
    private fun parseOrNull(time: String?): Date? {
        val text = time?.trim()
        if (text.isNullOrEmpty()) return null
        for (pattern in PATTERNS) {
            val format = SimpleDateFormat(pattern, Locale.US)
            format.isLenient = false
            val position = ParsePosition(0)
            val date = format.parse(text, position)
            if (date != null && position.index == text.length) return date
        }
        return null
    }

    /**
     * The instant of a server time string. An empty or unreadable string gives the current time,
     * so callers computing "time until pick-up" see zero rather than crash.
     */
    @JvmStatic
    fun parseDate(time: String): Date = parseOrNull(time) ?: Date()

    /** [date] as a server time string in the device's zone, e.g. "2024-05-01T08:30:00.000+07:00". */
    @JvmStatic
    fun formatDate(date: Date): String = SimpleDateFormat(PATTERNS[0], Locale.US).format(date)

    /** The day of a server time string as shown to the driver, e.g. "May 1, 2024"; an unreadable string as it is. */
    @JvmStatic
    fun toDisplayDate(time: String): String {
        val date = parseOrNull(time) ?: return time
        return SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(date)
    }

    /**
     * Date and time of [time] in [timezone] (an id such as "Asia/Bangkok"; the device zone when
     * null or empty), e.g. "May 1, 2024 3:30 PM", or "May 1, 2024 15:30" with [is24Hour]. An
     * unreadable string is returned as it is.
     */
    @JvmStatic
    fun formatDateTime(time: String, timezone: String?, is24Hour: Boolean): String {
        val date = parseOrNull(time) ?: return time
        val format = SimpleDateFormat(if (is24Hour) "MMM d, yyyy HH:mm" else "MMM d, yyyy h:mm a", Locale.getDefault())
        format.timeZone = if (timezone.isNullOrEmpty()) TimeZone.getDefault() else TimeZone.getTimeZone(timezone)
        return format.format(date)
    }

    /** The day of [time] in the device zone as the history lists head their groups, e.g. "Monday, May 1, 2024". */
    @JvmStatic
    fun getDateTitle(time: String): String =
        SimpleDateFormat("EEEE, MMM d, yyyy", Locale.getDefault()).format(parseDate(time))

    /**
     * Clock time of [time] in the device zone, e.g. "3:30 PM", or "15:30" with [is24Hour]. An
     * unreadable string is returned as it is.
     */
    @JvmStatic
    fun formatTime(time: String, is24Hour: Boolean): String {
        val date = parseOrNull(time) ?: return time
        val format = SimpleDateFormat(if (is24Hour) "HH:mm" else "h:mm a", Locale.getDefault())
        return format.format(date)
    }

    /** The instant as the device shows it: dates are instants, the zone applies when formatting. */
    @JvmStatic
    fun toZone(date: Date): Date = date

    /** [date] in the device zone with [pattern] (SimpleDateFormat), e.g. "15:30" for "HH:mm". */
    @JvmStatic
    fun format(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /** [seconds] left (at least [minimum]) as the driver reads a duration, rounded up to whole minutes. */
    @JvmStatic
    fun formatRemaining(seconds: Long, minimum: Long, context: android.content.Context): String =
        DurationFormatter.formatDuration(((maxOf(seconds, minimum) + 59) / 60).toInt(), context)

    /** [date] as the server takes a time: ISO 8601 in UTC. */
    @JvmStatic
    fun formatForApi(date: Date): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

    /** [toZone] under the name the time slots use: the instant as the device shows it. */
    @JvmStatic
    fun toLocal(date: Date): Date = toZone(date)

    /** Back from [toLocal]: dates are instants, so the same one. */
    @JvmStatic
    fun fromLocal(date: Date): Date = date

    /** The time of day of [date] on the device's clock, "HH:mm" or "h:mm a". */
    @JvmStatic
    fun formatTime(date: Date, is24Hour: Boolean): String = format(date, if (is24Hour) "HH:mm" else "h:mm a")

    /** The time of day of [date] in [pattern], or ("HH:mm" / "h:mm a") by [is24Hour] without one. */
    @JvmStatic
    fun formatDate(date: Date, is24Hour: Boolean, pattern: String?): String = format(date, pattern ?: if (is24Hour) "HH:mm" else "h:mm a")
}
