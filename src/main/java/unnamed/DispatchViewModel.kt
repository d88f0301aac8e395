package unnamed

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONObject

/**
 * The offer screen's model: the offered booking from the store, the fleet's and vehicle type's display settings,
 * and the driver's answer (accept, decline, time out) sent over the socket.
 */
class DispatchViewModel @Inject constructor() : BaseViewModel() {

    /** An accepted reservation: the id of its notification. */
    val reservationAccepted = MutableLiveData<Int?>()

    /** An accepted booking: its id, for the in-trip screen. */
    val booksRedirect = MutableLiveData<String?>()

    /** The offer could not be taken: 2 its details changed, 3 or 4 it was canceled or timed out, else another driver took it. */
    val bookStatus = MutableLiveData<Int>()

    private var current: Booking? = null

    fun getBook(bookId: String): Booking? = repository.getBook(bookId).also { current = it }

    fun isShowTotalWithoutPromo() = repository.shouldShowTotalWithoutPromo()

    fun isShowAcceptTooltip() = repository.isLocalOnly()

    fun isAutoAccept() = repository.isAutoAccept()

    fun isMyLocationEnabled() = repository.localSource.isLocationEnabled()

    /** The map's style: dark when the driver chose the dark mode (as the in-trip map). */
    fun getMapProvider(): Any? = repository.isEmpty()

    fun getDriverStatus() = repository.getStatus()

    fun getDriverName(): String? = repository.getDriverName()

    fun getDistanceUnit(): String? = repository.distanceUnit

    fun getTimeFormat() = repository.is24HourFormat()

    fun getImageServerUrl(): String = repository.getImagesHost()

    /** The pick-up's zip code of the booking on the screen, for the server's messages. */
    fun getZipCode(): String? = current?.pickup?.zipCode

    fun getDialogMessage(key: String): ErrorMessage? = repository.getMessages()?.firstOrNull { it.id == key }

    fun getServiceName(type: String): String? = repository.getServicesList()?.firstOrNull { it.type == type }?.name

    fun getInfoMode() = repository.getProfileMode()

    fun isHidePassengerInfo() = repository.isHidePassengerInfo(repository.getVehicleTypeName())

    fun isHidePaymentMethod() = repository.isHidePaymentMethod(repository.getVehicleTypeName())

    fun isShowDestination(vehicleType: String?) = repository.isShowDestination(vehicleType)

    fun isShowDestinationReservation(vehicleType: String?) = repository.isShowDestinationReservation(vehicleType)

    fun isShowEtaFare(vehicleType: String?) = repository.isShowEtaFare(vehicleType)

    /** Tells the server the offer reached the driver, at the driver's position when known. */
    fun sendBookReceived(book: Booking, bookFrom: String?, location: Location?) {
        val body = offerBody(book, location).put("bookFrom", bookFrom)
        launchApi(CoroutineScope(Dispatchers.IO), {
            if (book.marketplace) repository.receivedMP(body) else repository.received(body)
        })
    }

    /** Accepts a single offer; the reply leads to [booksRedirect], [reservationAccepted] or [bookStatus]. */
    fun acceptBook(book: Booking, location: Location, progress: Int?) {
        val body = offerBody(book, location).put("timeRemaining", progress ?: 0)
        viewModelScope.launchApiCall(book, body)
    }

    /** Accepts an offer of a group; the reply is handed to the caller. */
    fun acceptGroupBook(book: Booking, location: Location): LiveData<AcceptBookResponse?> = liveData {
        val response = apiCall { repository.accept(offerBody(book, location), book.isReservation) }
        if (response?.returnCode == 200) onAccepted(book)
        emit(response)
    }

    /** Declines the offer on the server; [progress] is the time it had left. */
    fun declineBook(book: Booking, progress: Int?, isGroup: Boolean) {
        val bookId = book.bookId ?: return
        BookNotifier.removeBookId(bookId)
        if (isGroup) BookNotifier.disposeOfferTimer(bookId) else BookNotifier.clearOfferTimer()
        BookNotifier.clearBookStateIfEmpty()
        val body = offerBody(book, null).put("timeRemaining", progress ?: 0)
            .put("distanceValue", book.distance).put("estimateValue", book.estimate)
            .put("totalWithoutPromo", book.totalWithoutPromo).put("etaFare", book.fare)
        // declined, it is no offer of the driver's any more (as the service's no-thanks does)
        repository.removeBook(bookId)
        launchApi(CoroutineScope(Dispatchers.IO), { repository.deny(body) })
    }

    /** The offer ran out on the screen: it is dropped from the store and its timer stopped. */
    fun onOfferTimeout(bookId: String) {
        BookNotifier.clearOfferTimer()
        BookNotifier.clearBookStateIfEmpty()
        repository.removeBook(bookId)
        AppLogger.logEvent("DispatchViewModel", "offerTimeout", JSONObject().put("bookId", bookId))
    }

    private fun CoroutineScope.launchApiCall(book: Booking, body: JSONObject) = launchApi(this, {
        repository.accept(body, book.isReservation)
    }, { response ->
        when (response.returnCode) {
            200 -> {
                onAccepted(book)
                if (book.isReservation) reservationAccepted.value = book.hashCode() else booksRedirect.value = book.bookId
            }
            305, 306, 309 -> bookStatus.value = 3
            310 -> bookStatus.value = 4
            else -> bookStatus.value = 1
        }
    }, { bookStatus.value = 1 })

    /** The accepted offer is the driver's booking now. */
    private fun onAccepted(book: Booking) {
        BookNotifier.clearOfferTimer()
        book.bookId?.let { BookNotifier.removeBookId(it) }
        book.status = Booking.BOOKED
        repository.addBook(book)
    }

    private fun offerBody(book: Booking, location: Location?): JSONObject {
        val body = JSONObject().put("bookId", book.bookId).put("requestId", book.requestId)
        if (location != null) body.put("geo", JSONArray().put(location.longitude).put(location.latitude))
        return body
    }
}
