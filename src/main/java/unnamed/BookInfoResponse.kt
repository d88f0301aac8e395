package unnamed

import com.google.gson.annotations.JsonAdapter

/** Reply of POST {base}/api/v3/booking/get_info: returnCode 200 with the booking as the server has it. */
class BookInfoResponse {
    var returnCode: Int = 0
    @JsonAdapter(Booking.BookTypeAdapter::class)
    var response: Booking? = null
}
