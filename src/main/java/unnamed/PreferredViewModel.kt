package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import javax.inject.Inject

/** The create-route screen's view model is the preferred screen's: one view model for both screens of PreferredActivity. */
typealias CreateRouteViewModel = PreferredViewModel

/**
 * The driver's preferred intercity routes (screen 0) and a new trip on one of them (screen 1): the
 * route's detail with its time window, slot length, seats and book-ahead days, and the trip offered
 * to the server.
 */
class PreferredViewModel @Inject constructor() : BaseViewModel() {

    /** 0: the route list, 1: a new trip on [route]. */
    val screenState = BookingLiveData<Int>()

    /** The route a trip is made on. */
    var route: RouteInfo? = null
    val routeLiveData = BookingLiveData<RouteInfo>()
    val offerStatusLiveData = BookingLiveData<OfferResponse>()
    /** The code of the server's refusal. */
    val errorLiveData = BookingLiveData<String>()

    private var detail: RouteDetailResponse? = null

    val is24HourFormat: Boolean get() = repository.is24HourFormat()
    val distanceUnit: String? get() = repository.distanceUnit
    /** A time slot's length in minutes, null until the route is loaded. */
    val durationMinutes: Int? get() = detail?.duration
    /** The day's first and last time ("HH:mm") a trip may run in. */
    val timeRange: Pair<String?, String?> get() = Pair(detail?.startTime, detail?.endTime)
    val maxSeats: Double get() = (detail?.maxSeats ?: 0).toDouble()
    /** How many days after today a trip may be made for. */
    val dayCount: Int get() = detail?.bookAheadDays ?: 0

    /** The driver's preferred routes, a page at a time; null when the server could not be asked. */
    fun getRoutes(page: Int): LiveData<List<RouteItem>?> = liveData {
        val routes = apiCall { repository.getListRoute(page, "preferred") }
        if (routes == null) showError()
        emit(routes)
    }

    fun openRoute(item: RouteItem) {
        route = RouteInfo().apply {
            _id = item.routeId
            routeNumber = item.routeNumber
        }
        screenState.value = 1
    }

    fun navigateBack() {
        screenState.value = 0
    }

    fun loadRoute(route: RouteInfo) {
        launchApi(viewModelScope, {
            repository.getRouteDetail(route._id ?: "", route.routeNumber ?: 0, "scheduled")
        }, onSuccess = {
            detail = it
            it.route?.let { info -> routeLiveData.value = info }
        }, onError = { showError() })
    }

    /** Offers a trip on the route: the slot's end ([timeRange]), the seats and the day of departure. */
    fun createRoute(timeRange: String, seatsRequired: Int, routeId: String, routeNumber: Int, departureAt: String) {
        val body = hashMapOf<String, Any>("routeId" to routeId, "routeNumber" to routeNumber,
            "seatsRequired" to seatsRequired, "timeRange" to timeRange, "departureAt" to departureAt)
        showLoading()
        launchApi(viewModelScope, { repository.offerTrip(body) }, onSuccess = {
            hideLoading()
            offerStatusLiveData.value = it
        }, onError = {
            val code = (ApiException.fromThrowable(it) as? ApiException)?.code
            if (code == null) showError() else {
                hideLoading()
                errorLiveData.value = code
            }
        })
    }
}
