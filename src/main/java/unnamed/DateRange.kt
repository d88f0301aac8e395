package unnamed

/** A report period: "yyyy-MM-dd HH:mm:ss" from its first to its last second. */
data class DateRange(val startTime: String, val endTime: String)
