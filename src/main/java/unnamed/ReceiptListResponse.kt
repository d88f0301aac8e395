package unnamed

/**
 * Reply of POST {report}/api/v1/report/list-tickets-by-driver-and-status: returnCode 200 with one
 * page of the driver's receipts in response.
 */
class ReceiptListResponse {
    var returnCode: Int = 0
    var response: ArrayList<BookingFare>? = null
}
