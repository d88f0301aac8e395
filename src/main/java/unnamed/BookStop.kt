package unnamed

import java.io.Serializable

/**
 * One pick-up or drop-off point of a multi-point or shuttle booking ("puPoints"/"doPoints").
 * status is the server's status name (or number); statusInt is the same status as a booking
 * status code (4 on board, 5 dropped off, 17 arrived, ...), or null when unknown.
 */
class BookStop : Serializable {
    var address: Address? = null
    var status: String? = null
    var order: Int? = null
    /** The planned time at this stop, as the server writes it (ISO 8601). */
    var time: String? = null
    var seats: Int? = null
    var luggage: Int? = null
    var passengers: ArrayList<Passenger>? = null
    var notes: String? = null

    val statusInt: Int?
        get() = BookStopUtils.statusCode(status)
}
