package unnamed

import com.google.gson.Gson
import com.google.gson.JsonElement

/** Reading and testing the stops of a booking. */
object BookStopUtils {

    /**
     * The booking status code of a status name, as Booking.setStatus maps it ("arrived" -> 17,
     * "droppedOff" -> 5, ...). A status written as a number is taken as is. Null for null or an
     * unknown name.
     */
    @JvmStatic
    fun statusCode(status: String?): Int? {
        if (status == null) return null
        status.trim().toIntOrNull()?.let { return it }
        return when (status.trim()) {
            "offered" -> Booking.OFFERED
            "confirmed" -> Booking.CONFIRM
            "booked" -> Booking.BOOKED
            "engaged" -> Booking.ENGAGED
            "droppedOff" -> Booking.DROPPED_OFF
            "completed" -> Booking.COMPLETED
            "incident" -> Booking.B_INCIDENT
            "noShow" -> Booking.NO_SHOW
            "canceled" -> Booking.B_CANCELED
            "pending" -> Booking.PENDING
            "action" -> Booking.ACTION
            "pre" -> Booking.PRE
            "delivering" -> Booking.DELIVERING
            "collecting" -> Booking.COLLECTING
            "delivered" -> Booking.DELIVERED
            "arrived" -> Booking.ARRIVED
            "otwMerchant" -> Booking.OTW_MERCHANT
            else -> null
        }
    }

    /** True when the stop's status code is one of [statuses]. */
    @JvmStatic
    fun hasStatus(stop: BookStop, statuses: Array<Int>): Boolean {
        val code = stop.statusInt ?: return false
        return code in statuses
    }

    /** Puts [point] in place of the stop of the same order. */
    @JvmStatic
    fun updatePoint(points: ArrayList<BookStop>, point: BookStop) {
        val index = points.indexOfFirst { it.order == point.order }
        if (index >= 0) points[index] = point
    }

    /** The stop being done is the last one: every other stop is dropped off already. */
    @JvmStatic
    fun isLastPoint(points: ArrayList<BookStop>): Boolean =
        points.count { it.statusInt != Booking.DROPPED_OFF } <= 1

    /** No passenger has been picked up yet at any of these stops. */
    @JvmStatic
    fun isFirstPoint(points: ArrayList<BookStop>): Boolean =
        points.none { hasStatus(it, arrayOf(Booking.ENGAGED, Booking.DROPPED_OFF)) }

    /** The first stop whose passengers are not picked up yet; null when all are. */
    @JvmStatic
    fun getCurrentPoint(points: ArrayList<BookStop>): BookStop? =
        points.firstOrNull { !hasStatus(it, arrayOf(Booking.ENGAGED, Booking.DROPPED_OFF)) }

    /** The first drop-off stop whose passengers are not dropped off yet; null when all are. */
    @JvmStatic
    fun getFirstDropOff(points: ArrayList<BookStop>): BookStop? =
        points.firstOrNull { it.statusInt != Booking.DROPPED_OFF }

    /** Some stop still waits for its drop-off. */
    @JvmStatic
    fun hasUncompleted(points: ArrayList<BookStop>): Boolean =
        points.any { it.statusInt != Booking.DROPPED_OFF }

    /**
     * Reads a JSON array of stops. Elements that are not objects are skipped; a value that is not
     * an array gives null.
     */
    @JvmStatic
    fun parseStops(json: JsonElement?): ArrayList<BookStop>? {
        if (json == null || !json.isJsonArray) return null
        val gson = Gson()
        val stops = ArrayList<BookStop>()
        for (element in json.asJsonArray) {
            if (element.isJsonObject) stops.add(gson.fromJson(element, BookStop::class.java))
        }
        return stops
    }
}
