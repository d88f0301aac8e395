/*
 * Runs booking, trip-start, menu and route requests for the delivery screens and publishes each
 * result into its own BookingLiveData field for the UI to observe. Most request methods build a
 * parameter map or JSON body, call showProgress, then hand a repository or geocodingApi call to
 * launchRequest. Its onSuccess hides loading and, for accepted or started jobs, updates status
 * fields on the Booking and saves it through repository.addBook before posting the response. The
 * one-line getters read repository state directly, and the three route methods share one
 * directions call but split RouteInfo from RouteError.
 */
package unnamed

import android.content.Context
import android.location.Location
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

class DeliveryViewModel @Inject constructor() : BaseViewModel() {

    /**
     * Each field carries one result stream, so the three RouteInfo fields keep direction,
     * pickup-distance and route-display lookups apart even though they share a type.
     */
    val acceptOrderResult = BookingLiveData<AcceptBookResponse>()
    val directionResult = BookingLiveData<RouteInfo>()
    val distanceCheckResult = BookingLiveData<RouteInfo>()
    val routeDisplayResult = BookingLiveData<RouteInfo>()
    val menuRuleHint = BookingLiveData<String>()
    val menuDetail = BookingLiveData<MenuDetailResponse>()
    val startJobResult = BookingLiveData<ErrorResponse>()
    val bookInfo = BookingLiveData<Booking>()

    fun getBookInfo(bookId: String?) {
        // A null id returns before showProgress, so no loading indicator appears and bookInfo is
        // not touched.
        if (bookId == null) return
        val params = HashMap<String, Any>()
        params["bookId"] = bookId
        showProgress()
        launchRequest(
            scope = viewModelScope,
            request = { repository.getBook(params) },
            onSuccess = {
                hideLoading()
                bookInfo.value = it.response
            },
            onError = {
                handleError(it)
            }
        )
    }

    fun startJob(book: Booking?, location: Location?) {
        // A null booking or a booking without bookId returns silently, before any progress is
        // shown or any request is sent.
        val booking = book ?: return
        val bookId = booking.bookId ?: return
        val resp = JSONObject()
        resp.put("bookId", bookId)
        // Without a location the body holds only bookId; with one, geo is a two-element array with
        // longitude first, then latitude.
        if (location != null) {
            val geo = JSONArray()
            geo.put(location.longitude)
            geo.put(location.latitude)
            resp.put("geo", geo)
        }
        showProgress()
        launchRequest(
            scope = viewModelScope,
            request = { repository.remoteSource.startTrip(resp) },
            onSuccess = {
                hideLoading()
                if (it.returnCode == 1) {
                    // Food or mart bookings take 18 first; otherwise a shop-for-you booking gets
                    // 15 only when cashOnPickUp is explicitly false, so a null cashOnPickUp falls
                    // to 3, as do all other bookings.
                    val status = when {
                        booking.isFoodOrMart -> 18
                        booking.deliveryInfo?.isShopForYou == true -> {
                            if (booking.deliveryInfo?.cashOnPickUp == false) {
                                15
                            } else {
                                3
                            }
                        }
                        else -> 3
                    }
                    // The booking is changed and stored only when returnCode is 1, but
                    // startJobResult is posted for every successful response, so observers also
                    // see other return codes.
                    booking.status = status
                    repository.setCount(1)
                    booking.isStartTrip = true
                    repository.addBook(booking)
                }
                startJobResult.value = it
            },
            onError = {
                showError()
            }
        )
    }

    fun acceptOrder(book: Booking, location: Location) {
        showProgress()
        val params = HashMap<String, Any>()
        // The booking must carry a bookId; the non-null assertion throws if it is missing.
        params["bookId"] = book.bookId!!
        // Same longitude-then-latitude order as the geo array in startJob, sent here as a list.
        params["geo"] = listOf(location.longitude, location.latitude)
        launchRequest(
            scope = viewModelScope,
            request = { repository.remoteLoadOrders(params) },
            onSuccess = {
                hideLoading()
                if (it.returnCode == 200) {
                    // A reservation is stored with status 2 and isStartTrip false, and setCount is
                    // not called for it.
                    if (book.isReservation) {
                        book.isStartTrip = false
                        book.status = 2
                    } else {
                        repository.setCount(1)
                        book.isStartTrip = true
                        book.status = when {
                            book.isFoodOrMart -> 18
                            // Example: a non-food booking with isShopForYou true and cashOnPickUp
                            // null gets 3, because only an explicit false selects 15.
                            book.deliveryInfo?.isShopForYou == true && book.deliveryInfo?.cashOnPickUp == false -> 15
                            else -> 3
                        }
                    }
                    // Both branches clear canceled and pass the booking to isBookValid before
                    // addBook stores it.
                    book.canceled = 0
                    repository.isBookValid(book)
                    repository.addBook(book)
                }
                acceptOrderResult.value = it
            },
            onError = {
                showError()
            }
        )
    }

    fun getMenuItems(menuId: String?, currencyISO: String) {
        if (menuId == null) return
        // No progress indicator is shown here, and a failed request resets the hint instead of
        // showing an error.
        launchRequest(
            scope = viewModelScope,
            request = { repository.getMenu(menuId, currencyISO) },
            onSuccess = {
                menuRuleHint.value = findCashOnPickupHint(it.data)
            },
            onError = {
                menuRuleHint.reset()
            }
        )
    }

    // URL hint of the first menu item whose rule is a cash-on-pickup or cash-on-delivery field
    fun findCashOnPickupHint(data: MenuPayload?): String? {
        // The first pass picks the earliest category that holds any cash rule; the second then
        // takes the first matching item inside it. Null data, no match, or a missing urlHint all
        // give null.
        val category = data
            ?.categories
            ?.firstOrNull {
                it.items?.any {
                    it.rules?.fieldKey == "cashOnPickup" || it.rules?.fieldKey == "cashOnDelivery"
                } == true
            }

        return category
            ?.items
            ?.firstOrNull {
                it.rules?.fieldKey == "cashOnPickup" || it.rules?.fieldKey == "cashOnDelivery"
            }?.rules?.urlHint
    }

    fun isNavigationEnabled(): Boolean = repository.isActivated()

    /**
     * The order counts as locked when applyFlag(true) returns false.
     */
    fun isOrderLocked(): Boolean = !repository.applyFlag(true)

    /**
     * A null name becomes an empty string; the account name, country code and fund URL getters
     * below follow the same rule.
     */
    fun getSessionToken(): String = repository.getName() ?: ""

    fun getMenuDetail(menuData: DeliveryInfo.MenuSelection, currencyISO: String) {
        val map = HashMap<String, Any>()
        map["currency"] = currencyISO
        // The request body holds the currency code and the selected items unchanged.
        map["items"] = menuData.selectedItems
        launchRequest(
            scope = viewModelScope,
            request = { repository.getMenuDetail(map) },
            onSuccess = {
                menuDetail.value = it
            },
            onError = {
                menuDetail.reset()
                showError()
            }
        )
    }

    fun hideProgress(): Boolean = repository.isEmpty()

    fun getActivityState(): Boolean = repository.isStopped()

    /**
     * The end array allows several destinations in one lookup. Without onError, only a RouteError
     * result produces visible feedback here.
     */
    fun checkDistanceToPickUp(context: Context, start: String, end: Array<String>) {
        launchRequest(
            scope = viewModelScope,
            request = {
                geocodingApi(context).getDirections(
                    start,
                    end,
                    true,
                    repository.getTravelMode()
                )
            },
            onSuccess = {
                when (it) {
                    is RouteInfo -> {
                        distanceCheckResult.value = it
                    }
                    is RouteError -> {
                        // Code 1 (no route) drops the map service in use, so the next lookup goes
                        // through a fresh one. Any other code shows a generic error.
                        when (it.code) {
                            1 -> {
                                setMapService(null)
                                switchMapService()
                            }
                            else -> {
                                showError()
                            }
                        }
                    }
                }
            }
        )
    }

    fun isAvailableForJob(): Boolean = repository.isEnabled()

    /** The server's message under [locator] (its key), null when the server sent none. */
    fun getErrorMessage(locator: String): ErrorMessage? = repository.getMessages()?.firstOrNull { it.id == locator }

    /** The fleet's own word for a service ("food", "mart", "delivery"), from the server's texts. */
    fun getLabelFor(key: String): String? = getErrorMessage(key)?.message

    fun getAccountName(): String = repository.getUserName() ?: ""

    fun getCountryCode(): String = repository.getCountry() ?: ""

    fun founderFundUrl(): String {
        return repository.localSource.getFounderFundUrl() ?: ""
    }

    /**
     * A null balance from the repository is passed through unchanged.
     */
    fun getServiceFee(): Double? {
        return repository.getBalance()
    }

    fun getRadius(): Int = repository.getTripCount()

    fun getTotalCount(): Int = repository.getTotalCount()

    fun direction(context: Context, startPoint: String, endPoint: String) {
        // The single endPoint is wrapped in a one-element array. A RouteError result is dropped
        // after loading is hidden, unlike the other two route methods.
        launchRequest(
            scope = viewModelScope,
            request = {
                geocodingApi(context)
                    .getDirections(
                        startPoint,
                        arrayOf(endPoint),
                        true,
                        repository.getTravelMode()
                    )
            },
            onSuccess = {
                hideLoading()
                if (it is RouteInfo) {
                    directionResult.value = it
                }
            },
            onError = {
                showError()
            }
        )
    }

    fun isReadyState(): Boolean = repository.isReadyState()

    /**
     * Handles RouteError the same way as checkDistanceToPickUp, but a found route goes to
     * routeDisplayResult instead.
     */
    fun displayRoute(context: Context, start: String, end: Array<String>) {
        launchRequest(
            scope = viewModelScope,
            request = {
                geocodingApi(context)
                    .getDirections(
                        start,
                        end,
                        true,
                        repository.getTravelMode()
                    )
            },
            onSuccess = {
                when (it) {
                    is RouteInfo -> {
                        routeDisplayResult.value = it
                    }
                    is RouteError -> {
                        when (it.code) {
                            1 -> {
                                setMapService(null)
                                switchMapService()
                            }
                            else -> {
                                showError()
                            }
                        }
                    }
                }
            }
        )
    }

}
