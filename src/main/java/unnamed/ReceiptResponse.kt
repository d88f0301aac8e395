package unnamed

/**
 * Reply of the socket events "drop" and "ticketDetail": returnCode 200 with the booking's receipt
 * in response.
 */
class ReceiptResponse {
    var returnCode: Int = 0
    var response: BookingFare? = null
}
