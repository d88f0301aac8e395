package unnamed

/**
 * Reply of the socket event "getFlightInfo" (flight status of a booking's flight).
 * No caller reads a field of it yet, so it declares none.
 */
class FlightInfo
