package unnamed

/** A book-off of [min] minutes (0: until the driver books in again) started at [time] (ms). */
class BookOffSetting(val min: Int, val time: Long)
