/*
 * Requests an ETA for a booking from a LiveData builder and emits the network result. The
 * parameter map holds the booking id, the seconds since creation, the current location as
 * destination and the stored distance. Car-hailing bookings add service, vehicle and pickup fields
 * and go to callChauffeurEta; others go to callStreetEta.
 */
package unnamed

import android.location.Location
import androidx.lifecycle.LiveDataScope

class CallStreetEtaFlow(
    private val book: Booking,
    private val viewModel: BooksViewModel,
    private val location: Location,
) {
    suspend operator fun LiveDataScope<BookUpdate?>.invoke() {
        // The booking id is forced non-null. The pickup is required only on the car-hailing
        // path.
        val bookId = book.bookId!!
        val pickup = book.pickup
        val serviceList: ArrayList<ServiceItem>? = book.services
        val serviceRequestList = if (serviceList == null) null else ServiceItem.toRequestList(serviceList)
        // The destination is ordered longitude then latitude, matching the geo arrays elsewhere.
        val map = hashMapOf<String, Any?>(
            "bookId" to bookId,
            "duration" to (System.currentTimeMillis() - DateUtils.parseDate(book.createdTime?:"").time) / 1000,
            "destination" to doubleArrayOf(location.longitude, location.latitude),
            "distance" to viewModel.repository.getBookById(bookId).distance
        )
        if (book.isCarHailing) {
            map["services"] = serviceRequestList
            map["vehicleTypeId"] = book.vehicleType
            map["zipCodeFrom"] = pickup!!.zipCode
            map["pickup"] = pickup.geo
            map["bookType"] = book.bookType
            map["typeRate"] = book.typeRate
            map["city"] = pickup.city
        }
        // Both endpoints get the map with its null entries removed, so a null services list or
        // vehicle type is left out.
        val bookUpdate = networkBoundResource {
            if (book.isCarHailing) viewModel.repository.remoteSource.callChauffeurEta(map.removeNullEntries())
            else viewModel.repository.remoteSource.callStreetEta(map.removeNullEntries())
        }
        emit(bookUpdate)
    }
}
