package unnamed

/** Reply of the socket event "startTripIntercity": no code when the trip started, else the refusal's code and details. */
class TripStartIntercityResponse {
    var code: String? = null
    var details: String? = null
}
