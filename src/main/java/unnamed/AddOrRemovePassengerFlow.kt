/*
 * Reports a passenger pickup or drop-off to the server from a LiveData builder, then refreshes the
 * locally stored booking. It looks up an address for the current location, records the route
 * point, and builds a JSON request carrying tracking, duration and distance, which
 * networkBoundResource sends. When returnCode is 1 the stored booking is cleared, updated and
 * re-added. The result is emitted in every case, after notifyChanged.
 */
package unnamed

import android.location.Location
import androidx.lifecycle.LiveDataScope
import com.google.gson.Gson
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

class AddOrRemovePassengerFlow(
    private val book: Booking,
    private val viewModel: BooksViewModel,
    private val location: Location,
    private val passenger: Passenger?
) {
    suspend operator fun LiveDataScope<TripUpdate?>.invoke() {
        val bookId = book.bookId!!
        val geocodingRequest = viewModel.geocodingApi(viewModel.context)
        val searchNearbyResult = geocodingRequest.searchNearby("${location.latitude},${location.longitude}")
        // If the result is not a SearchDetailResult or has no detail, an Address holding only geo,
        // longitude first, is used.
        val address = (searchNearbyResult as? SearchDetailResult)?.searchDetail ?: Address().apply {
            geo = doubleArrayOf(location.longitude, location.latitude)
        }
        viewModel.repository.setRoute(location, bookId)
        val queries = JSONObject().apply {
            put("bookId", bookId)
            put("address", JSONObject(Gson().toJson(address)))
            val jsonArray = JSONArray()
            // A null passenger means a pickup, sent as a list with one empty object; otherwise the
            // passenger is sent under dropPassengers.
            if (passenger == null) {
                jsonArray.put(JSONObject())
                put("pickupPassengers", jsonArray)
            } else {
                jsonArray.put(JSONObject(Gson().toJson(passenger)))
                put("dropPassengers", jsonArray)
            }
            val routeInfo = viewModel.repository.getBookById(bookId)
            put("locationAge", location.time)
            // Converts nanoseconds to milliseconds, e.g. 5,000,000,000 ns becomes 5000.
            put("locationElapsedRealtime", TimeUnit.NANOSECONDS.toMillis(location.elapsedRealtimeNanos))
            put("locationAccuracy", location.accuracy)
            put("tracking", viewModel.locationsToJson(routeInfo.locations))
            val createdTime = DateUtils.parseDate(book.createdTime ?: "")
            // Seconds since the booking was created, less the time already spent on the waypoints
            val duration = (System.currentTimeMillis() - createdTime.time) / 1000
            var durationWalk = 0.0
            book.streetSharing?.waypoints?.forEach { it ->
                durationWalk += it.duration ?: 0.0
            }
            // Null waypoint durations count as 0; e.g. a booking created 600 s ago with waypoints
            // of 120 and 80 sends 400.
            put("duration", duration - durationWalk)
            put("distance", routeInfo.distance)
        }
        val bookUpdate = networkBoundResource { viewModel.repository.remoteSource.addWaypoint(queries) }
        // Any other code, or a null result, leaves local storage unchanged.
        if (bookUpdate?.returnCode == 1) {
            viewModel.repository.clearBook(bookId)
            book.streetSharing = bookUpdate.streetSharing
            // A ticket in the payment response marks the booking dropped off now with status 5 and
            // records the receipt.
            bookUpdate.paymentResult?.response?.ticket?.let { ticket ->
                book.run {
                    droppedOffTime = DateUtils.formatDate(Date())
                    status = 5
                }
                viewModel.repository.recordReceipt(ticket)
            }
            // After clearBook, the route is set again and the booking re-added, so the stored copy
            // carries the new streetSharing.
            viewModel.repository.setRoute(location, bookId)
            viewModel.repository.addBook(book)
        }
        viewModel.notifyChanged()
        emit(bookUpdate)
    }
}
