package unnamed

import java.io.Serializable

/**
 * The driver's working shift (the Operation row's s_ columns): its id and name, whether it is
 * full time, and the hours of each weekday from Monday ([days] index 0) to Sunday (index 6),
 * such as "08:00-17:00"; an empty or missing day is a day off.
 */
class Shift : Serializable {
    var shiftId: String? = null
    var name: String? = null
    var full: Boolean = false
    val days = arrayOfNulls<String>(7)

    companion object {
        /** The column suffixes of the weekdays, in the order of [days]. */
        @JvmField
        val DAY_NAMES = arrayOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
    }
}
