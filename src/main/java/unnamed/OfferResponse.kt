package unnamed

/** Reply of POST {base}/api/v3/intercity/trips (a trip offered on a route): code "Success" with the new trip. */
class OfferResponse {
    var code: String? = null
    var trip: IntercityTrip? = null
}
