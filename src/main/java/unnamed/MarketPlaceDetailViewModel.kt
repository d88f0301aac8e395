package unnamed

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import javax.inject.Inject

/** An open marketplace job: its display settings and taking it. */
class MarketPlaceDetailViewModel @Inject constructor() : BaseViewModel() {

    fun getDistanceUnit(): String? = repository.distanceUnit

    fun is24HourFormat() = repository.is24HourFormat()

    /** Takes the job at the driver's position; a 200 reply makes it the driver's booking in the store. */
    fun acceptBooking(book: Booking, location: Location): LiveData<AcceptBookResponse?> = liveData {
        showLoading()
        val result = apiCall { repository.acceptBooking(book, location, ServiceItem.names(book.services)) }
        hideLoading()
        if (result?.returnCode == 200) {
            book.status = Booking.BOOKED
            repository.addBook(book)
        }
        emit(result)
    }
}
