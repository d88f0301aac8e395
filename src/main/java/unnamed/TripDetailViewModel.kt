package unnamed

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import org.json.JSONArray
import org.json.JSONObject
import javax.inject.Inject

/**
 * An assigned reservation that has not started (TripDetailActivity and its BookReservationDetailFragment): the
 * booking from the store, the fleet's display settings for it, and the driver's actions on it: start the trip,
 * cancel it, look up its flight.
 */
class TripDetailViewModel @Inject constructor() : BaseViewModel() {

    private val startResult = BookingLiveData<ErrorResponse>()
    private val flightResult = BookingLiveData<FlightInfo>()

    /** The booking: a current one, else the reservation the trips page lists. */
    fun findBook(bookId: String): Booking? = repository.getBook(bookId) ?: repository.localSource.getBookReservation(bookId)

    /** The reply of "startTrip": 1 started, 2 another job, 3 booked off, 5/6 too early, else the job is gone. */
    fun bookStatusLiveData(): LiveData<ErrorResponse> = startResult

    /** The flight of the booking, once [submitFlightInfo] has it. */
    fun detailsLiveData(): LiveData<FlightInfo> = flightResult

    /** The phones that calls of this booking go to: the fleet's support line when it has one. */
    fun servicesLiveData(): LiveData<ArrayList<String>> = liveData {
        emit(ArrayList(listOfNotNull(supportPhone()?.takeIf { it.isNotEmpty() })))
    }

    /** Starts the reservation at the driver's position (lng, lat); a started one is "booked" in the store. */
    fun startTrip(bookId: String, location: Location) {
        val body = JSONObject().put("bookId", bookId)
            .put("geo", JSONArray().put(location.longitude).put(location.latitude))
        showProgress()
        launchRequest(viewModelScope, { repository.remoteSource.startTrip(body) }, onSuccess = {
            hideLoading()
            if (it.returnCode == 1) {
                findBook(bookId)?.let { book ->
                    book.status = Booking.BOOKED
                    book.isStartTrip = true
                    repository.addBook(book)
                }
            }
            startResult.value = it
        }, onError = { showError() })
    }

    /** The driver cancels the reservation: "driver_cancel" for an affiliate booking ([pricingType] 1), else "cancel". */
    fun cancelBook(bookId: String, pricingType: Int?) {
        val body = JSONObject().put("bookId", bookId)
        launchApi(viewModelScope, {
            if (pricingType == 1) repository.remoteSource.driverCancel(body) else repository.remoteSource.cancel(body)
        })
    }

    /** The booking from the server, kept in the store for the page's next showing: among the current bookings when it is one, else among the reservations. */
    fun refreshBook(bookId: String) {
        launchRequest(viewModelScope, { repository.getBook(hashMapOf<String, Any>("bookId" to bookId)) }, onSuccess = {
            it.response?.let { book -> if (repository.getBook(bookId) != null) repository.addBook(book) else repository.localSource.saveBookReservation(book) }
        })
    }

    /** Asks for the flight [ident] leaving at [departureTime]; the answer comes in [detailsLiveData]. */
    fun submitFlightInfo(ident: String?, departureTime: Long?, faFlightId: String?) {
        val body = JSONObject().put("ident", ident).put("departuretime", departureTime)
        if (!faFlightId.isNullOrEmpty()) body.put("faFlightID", faFlightId)
        showProgress()
        launchRequest(viewModelScope, { repository.remoteSource.getFlightInfo(body) }, onSuccess = {
            hideLoading()
            if (it != null) flightResult.value = it else showError()
        }, onError = { showError() })
    }

    /**
     * The start waits for the face-mask check when the fleet asks for it at the start of a reservation and the
     * driver's last passed check does not cover it (as a delivery's start, DeliveryViewModel.isOrderLocked).
     */
    fun requiresFaceMask(): Boolean = !repository.applyFlag(true)

    /** A booking the driver may drop without a penalty: the fleet lets drivers cancel. */
    fun canCancelWithoutPenalty(): Boolean = repository.localSource.getServiceConfig()?.allowCancel == true

    /** The start is a slider unless the fleet asks for a plain button (its arrivedButton, as on the in-trip page). */
    fun useSlideToAct(): Boolean = repository.localSource.getServiceConfig()?.arrivedButton != true

    fun serverMessage(key: String): ErrorMessage? = repository.getMessages()?.firstOrNull { it.id == key }

    fun companyName(): String? = repository.getCompanyName()

    fun driverName(): String? = repository.getDriverName()

    fun imageBaseUrl(): String = repository.getImagesHost()

    fun founderFundLink(): String? = repository.localSource.getFounderFundUrl()

    /** The flag the booking's times are shown with (as the notifier shows them): the 24-hour clock. */
    fun useLocalTime(): Boolean = repository.is24HourFormat()

    /** How many parts of an address the short form keeps. */
    fun timeFormat(): Int = repository.getTripCount()

    /** Only the ETA (no destination) is shown for a booking for now / a reservation of [vehicleType]. */
    fun showEtaForNow(vehicleType: String?): Boolean = !repository.isShowDestination(vehicleType)

    fun showEtaForSchedule(vehicleType: String?): Boolean = !repository.isShowDestinationReservation(vehicleType)

    /** The estimated fare is shown for [vehicleType]. */
    fun isNightRate(vehicleType: String?): Boolean = repository.isShowEtaFare(vehicleType)

    fun showFareFor(vehicleType: String?): Boolean = repository.isShowEtaFare(vehicleType)

    fun isHideTotal(): Boolean = !repository.isFareVisible()

    fun isPriceWithoutPromo(): Boolean = repository.shouldShowTotalWithoutPromo()

    /** The reminder to collect a prepaid booking's rest is shown when the fleet alerts on payments. */
    fun isBalanceVisible(): Boolean = repository.localSource.isPaymentAlertOn()

    /** The rest is collected at the drop-off for [vehicleType] when its fare is shown only then. */
    fun isCollectAtEnd(vehicleType: String?): Boolean = !repository.isShowEtaFare(vehicleType)

    // Calls: the passenger directly when the fleet lets the driver chat with the passenger, else its support line.

    fun isOnCall(): Boolean = !repository.localSource.isChatDisabled()

    /** Ends the call through the app that is still held (CallManager's current call), if any. */
    fun clearCallState() {
        CallManager.core?.currentCall?.terminate()
    }

    fun isCallEnabled(): Boolean = !supportPhone().isNullOrEmpty()

    /** The fleet's drivers may call passengers over VoIP; the command centre takes VoIP calls when it has an account. */
    fun isVoipEnabled(): Boolean = repository.localSource.getServiceConfig()?.voip == true

    fun isVoipEnabledForSupport(): Boolean = !repository.localSource.getServiceConfig()?.commandCenterVoip.isNullOrEmpty()

    fun supportPhone(): String? = repository.localSource.getBookingDetails()?.second

    fun supportChatId(): String? = repository.localSource.getBookingDetails()?.first

    fun isSupportAvailable(): Boolean = !supportPhone().isNullOrEmpty()

    // The map.

    /** The fleet's map key (its Google key, as the map service takes it). */
    fun mapApiKey(): String? = repository.localSource.getConfigKeys()?.getOrNull(2)

    /** The map's style: dark when the driver chose the dark mode (as on the in-trip page). */
    fun mapStyle(): Any? = repository.isEmpty()

    fun isPickupShown(): Boolean = repository.localSource.isLocationEnabled()

    fun shouldShowTooltip(): Boolean = repository.isLocalOnly()

    fun canUploadDocuments(): Boolean = !repository.localSource.getConfigItems().isNullOrEmpty()
}
