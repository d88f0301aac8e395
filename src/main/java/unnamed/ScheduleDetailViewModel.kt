package unnamed

import android.content.Context
import org.json.JSONObject
import javax.inject.Inject

/**
 * A scheduled intercity trip (ScheduleDetailFragment and its passenger pages): loads the trip and
 * its bookings from the server, accepts or starts it, and asks the map service for the route of
 * its stops.
 */
class ScheduleDetailViewModel @Inject constructor() : BaseViewModel() {

    val tripLiveData = BookingLiveData<IntercityTrip>()
    val startLiveData = BookingLiveData<TripStartedEvent>()
    val actionErrorLiveData = BookingLiveData<ApiException>()
    val routeLiveData = BookingLiveData<RouteInfo>()
    val pendingActionLiveData = BookingLiveData<PendingAction>()
    val phonesLiveData = BookingLiveData<ArrayList<String>>()
    val offerLiveData = BookingLiveData<IntercityTrip>()
    val offerErrorLiveData = BookingLiveData<ApiException>()

    /**
     * A call the driver asked for from a passenger page: [label] names whom, [phone] is the number
     * the dialer takes and [number] the one of a call through the app (none here).
     */
    class PendingAction(val label: String?, val phone: String?, val number: String?, private val action: (String?) -> Unit) {
        fun execute(phoneNumber: String?) = action(phoneNumber)
    }

    /** The trip from the server, stored with its bookings (fetched one by one), then shown. */
    fun reloadTrip(tripId: String) {
        launchApi(viewModelScope, {
            val trip = repository.getTripDetail(tripId)
            val books = trip.bookings.orEmpty().mapNotNull { bookId ->
                repository.getBook(hashMapOf<String, Any>("bookId" to bookId)).response
            }
            repository.saveTrip(trip)
            repository.updateList(books, tripId)
            trip
        }, onSuccess = { tripLiveData.value = it }, onError = { showError() })
    }

    /** The driver takes the trip: the taken trip comes back, or the server's refusal. */
    fun acceptTrip(tripId: String) {
        showLoading()
        launchApi(viewModelScope, {
            repository.acceptTrip(hashMapOf<String, Any>("tripId" to tripId))
        }, onSuccess = {
            hideLoading()
            repository.saveTrip(it)
            offerLiveData.value = it
        }, onError = { offerErrorLiveData.value = apiError(it) })
    }

    /** Starts the trip on the server; a refusal comes with its code (and details). */
    fun startTrip(tripId: String) {
        showLoading()
        launchApi(viewModelScope, {
            repository.startTripIntercity(JSONObject().put("tripId", tripId))
        }, onSuccess = {
            hideLoading()
            if (it.code.isNullOrEmpty()) {
                repository.updateTripStatus(tripId, IntercityTrip.Status.STARTED)
                startLiveData.value = TripStartedEvent(tripId)
            } else {
                actionErrorLiveData.value = ApiException(0, null, it.code, it.details, it.code)
            }
        }, onError = { actionErrorLiveData.value = apiError(it) })
    }

    /** A failure as the screen shows it: the server's refusal, or (unreachable) the generic error. */
    private fun apiError(e: Throwable): ApiException? {
        val error = ApiException.fromThrowable(e) as? ApiException
        if (error?.code == null) {
            showError()
            return null
        }
        hideLoading()
        return error
    }

    fun onSuccess() = hideLoading()

    /** The stored bookings of the trip. */
    fun getRelatedTrips(tripId: String): List<Booking> = repository.getBooksForTrip(tripId).orEmpty()

    /** The route from [origin] through [stops] (the last one is the end), from the map service. */
    fun requestRoute(context: Context, origin: String, stops: Array<String>) {
        launchApi(viewModelScope, {
            geocodingApi(context).getDirections(origin, stops, false, null)
        }, onSuccess = { (it as? RouteInfo)?.let { route -> routeLiveData.value = route } })
    }

    /** The start of a reservation waits for the face-mask check when the fleet asks for it. */
    fun isFaceMaskRequired(): Boolean = repository.getFaceMask()?.let {
        it.isTurnOnVerify && it.needToVerify?.startReservation == true
    } ?: false

    /** The map shows the driver's own position when the location setting is on (as BooksViewModel.mapOption). */
    fun isFollowingMode() = repository.localSource.isLocationEnabled()

    /** The map's style: dark when the driver chose the dark mode (as the in-trip map). */
    fun getMapPadding(): Any? = repository.isEmpty()

    fun shouldShowTotalWithoutPromo() = repository.shouldShowTotalWithoutPromo()

    fun getDistanceUnit(): String? = repository.distanceUnit

    fun is24HourFormat() = repository.is24HourFormat()

    /** The fare of the trip's seats, which the driver's balance must cover. */
    fun getRequiredBalance(): String {
        val trip = tripLiveData.value
        return CurrencyFormatter.format(trip?.currencyISO, trip?.estimate?.fare ?: 0.0)
    }

    // Calls: the app places them through the phone's dialer (no call through the app here).

    fun isCallAvailable() = pendingActionLiveData.value?.number != null

    fun isCallOptionEnabled() = isCallAvailable()

    /** A regular call is offered beside VoIP unless the fleet masks phone numbers. */
    fun isCallOnlyEnabled() = repository.localSource.getServiceConfig()?.maskedPhoneNumber != true

    fun requestPhones() {
        phonesLiveData.value = arrayListOf(pendingActionLiveData.value?.phone ?: "")
    }

    fun getPhoneNumber(): String? = pendingActionLiveData.value?.phone

    /** The help centre, as on the in-trip page: its VoIP account (the fleet's command centre), a regular call unless numbers are masked. */
    fun hasHelpCentre() = !getHelpCentrePhone().isNullOrEmpty()

    fun getHelpCentrePhone(): String? = repository.localSource.getServiceConfig()?.commandCenterVoip

    fun isHelpCallEnabled() = isCallOnlyEnabled()
}
