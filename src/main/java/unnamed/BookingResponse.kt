package unnamed

/** Reply of POST {base}/api/v3/eta/eta_fare_sharing: the shared ride with each passenger's fare. */
class BookingResponse {
    var returnCode: Int = 0
    var response: StreetSharing? = null
}
