package unnamed

import java.io.Serializable

/**
 * A scheduled intercity trip: one route run with its seats and the bookings on it. The fields
 * are the Trip table's columns; bookings holds the booking ids.
 */
class IntercityTrip : Serializable {
    var tripId: String? = null
    var tripType: String? = null
    var routeNumber: Int = 0
    var status: Int = 0
    var estimate: Estimate? = null
    var realTrip: String? = null
    var driverId: String? = null
    var routeFromZoneId: String? = null
    var routeFromZoneName: String? = null
    var routeToZoneId: String? = null
    var routeToZoneName: String? = null
    var route: String? = null
    var pickupTime: String? = null
    var startTime: String? = null
    var timezone: String? = null
    var seats: Int = 0
    var luggage: Int = 0
    var bookedSeats: Int = 0
    var requiredSeats: Int = 0
    var availableSeats: Int = 0
    var availableLuggage: Int = 0
    var currencyISO: String? = null
    var bookings: ArrayList<String>? = null

    /** [status] as a [Status] (PENDING for a code it does not know). */
    val tripStatus: Status
        get() = Status.values().firstOrNull { it.code == status } ?: Status.PENDING

    /** Whether the trip has been completed. */
    val isComplete: Boolean
        get() = status == Status.COMPLETED.code

    /** Pending or confirmed: the trip has not started yet. */
    val isNotStarted: Boolean get() = status < Status.STARTED.code

    /** The trip's estimated fare, duration and distance. */
    class Estimate : Serializable {
        var fare: Double? = null
        var totalWithoutPromo: Double? = null
        var duration: String? = null
        /** "minute" when [duration] is in minutes, else hours. */
        var durationUnit: String? = null
        var distance: String? = null
    }

    /** A trip's state; code is the value kept in the status columns. */
    enum class Status(val code: Int) {
        PENDING(0),
        CONFIRMED(1),
        STARTED(2),
        COMPLETED(3),
        CANCELED(4)
    }
}
