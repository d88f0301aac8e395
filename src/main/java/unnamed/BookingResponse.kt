package unnamed

/**
 * Reply of POST {base}/api/v3/eta/eta_fare_sharing (the shared ride's fare for each passenger) and of
 * marketplace/get_bookings (the open jobs the driver may take).
 */
class BookingResponse {
    var returnCode: Int = 0
    var response: BookingResponseData? = null

    class BookingResponseData {
        var currencyISO: String? = null
        var totalFare: Double? = null
        var passengers: ArrayList<Passenger>? = null
        var bookings: List<Booking>? = null
    }
}
