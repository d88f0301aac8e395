package unnamed

/**
 * Reply of the socket event "getMyTrips".
 * No caller reads a field of it yet, so it declares none.
 */
class ConfirmedResponse
