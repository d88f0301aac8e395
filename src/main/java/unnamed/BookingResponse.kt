package unnamed

/** Reply of marketplace/get_bookings: returnCode 200 with the open jobs the driver may take. */
class BookingResponse {
    var returnCode: Int = 0
    var response: List<Booking>? = null
}
