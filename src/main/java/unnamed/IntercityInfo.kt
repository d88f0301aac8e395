package unnamed

import java.io.Serializable

/**
 * The intercity part of a booking (the "intercityInfo" object): which trip and route the seat
 * belongs to. No caller reads it yet; the names follow IntercityTrip's columns.
 */
class IntercityInfo : Serializable {
    var tripId: String? = null
    var tripType: String? = null
    var routeId: String? = null
    var routeNumber: Int? = null
    var routeFromZoneName: String? = null
    var routeToZoneName: String? = null
    var seats: Int? = null
    var luggage: Int? = null
}
