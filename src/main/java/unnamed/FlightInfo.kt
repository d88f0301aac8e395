package unnamed

/**
 * Reply of the socket event "getFlightInfo" (flight status of a booking's flight).
 */
class FlightInfo {
    /** The flight's status as the flight service words it ("Scheduled", "En Route", ...). */
    var status: String? = null
}
