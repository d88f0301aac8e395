package unnamed

/**
 * Reply of the socket event "startTripIntercity".
 * No caller reads a field of it yet, so it declares none.
 */
class TripStartIntercityResponse
