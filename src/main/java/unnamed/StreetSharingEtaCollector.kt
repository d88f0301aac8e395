/*
 * Requests an updated ETA for a street-sharing booking. The request carries the current position
 * and a current-waypoint object built from the stored route distance and from the time since
 * creation minus completed waypoint durations. Returned passenger fares are copied onto matching
 * booking passengers, and the booking is saved. The response is emitted whether or not it is null.
 */
package unnamed

import android.location.Location
import androidx.lifecycle.LiveDataScope

internal suspend fun LiveDataScope<BookingResponse?>.collectStreetSharingEta(
    book: Booking,
    location: Location,
    viewModel: BooksViewModel
) {
    // Throws if the booking has no id.
    val bookId = book.bookId!!
    val arguments = HashMap<String, Any?>().apply {
        put("bookId", bookId)
        put("currentLocation", doubleArrayOf(location.longitude, location.latitude))
        val route = viewModel.repository.getBookById(bookId)
        val time = DateUtils.parseDate(book.createdTime ?: "")
        // Gives whole seconds since creation; for example, a booking created 600000 ms ago gives
        // 600.
        val duration = (System.currentTimeMillis() - time.time) / 1000
        var completedDuration = 0.0
        // Waypoints with no duration count as zero.
        book.streetSharing?.waypoints?.forEach { completedDuration += it.duration ?: 0.0 }
        val currentWaypoint = HashMap<String, Any?>().apply {
            put("distance", route.distance)
            // For example, 600 s elapsed with completed waypoints totalling 450.0 s gives 150.0.
            put("duration", duration - completedDuration)
            put("order", book.streetSharing?.waypoints?.lastOrNull()?.order)
        }.removeNullEntries()
        put("currentWaypoint", currentWaypoint)
    }

    val responseEta = networkBoundResource { StreetSharingEtaRequest(viewModel, arguments)() }
    if (responseEta?.response != null) {
        responseEta.response?.passengers?.forEach { passenger ->
            val indexOfPassenger = book.streetSharing?.passengers?.indexOf(passenger)
            indexOfPassenger?.let { index ->
                if (index == -1) return@let
                val passengerBook = book.streetSharing?.passengers?.get(index) ?: return@let
                passengerBook.totalFare = passenger.totalFare
            }
        }
        // The booking is saved whenever the response body is non-null, even if no passenger
        // matched.
        viewModel.repository.addBook(book)
    }
    emit(responseEta)
}
