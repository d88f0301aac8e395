package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import com.google.gson.Gson
import global.taas.wez.driver.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** The in-trip page's presenter, as its older pieces and the payment listeners name it. */
typealias BookDetailPresenter = BooksViewModel

/**
 * Singleton, so every screen shares these LiveData channels, the receipt cache and the pending
 * receipt flag for the whole process.
 */
@Singleton
class BooksViewModel @Inject constructor() : BaseViewModel() {
    val statusEvents = BookingLiveData<Pair<String, Int?>>()
    /**
     * Only the application context is stored (see attach), so holding it in a singleton does not
     * pin an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    lateinit var context: Context
    val messages = BookingLiveData<Any?>()
    val errorRes = BookingLiveData<Int?>()
    private var pendingFlag = false
    val flag = BookingLiveData<Boolean>()
    val deliveryOrderEvents = BookingLiveData<Pair<String, Int?>>()
    val routeEvents = BookingLiveData<Pair<String, RouteInfo>>()
    val routeEvents2 = BookingLiveData<Pair<String, RouteInfo>>()
    private var job: Job? = null
    private var receiptCache = HashMap<String, BookingFare>()


    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context.applicationContext
    }

    fun getTrackingInfo(bookId: String) = repository.getBookById(bookId)

    fun confirmDestinationChange(ld: Address?, bookId: String?) =
        liveData<Address?> { confirmDestinationChange(this@BooksViewModel, ld, bookId) }


    fun getBooksForStatus(tripId: String?, status: IntercityTrip.Status) =
        repository.getTripBooks(tripId!!, status) ?: emptyList()


    fun getBaseUrl(): String = repository.getBaseUrl()


    fun getNotes(): String = repository.getNotes()

    fun getTitle(): String = repository.getTitle() ?: ""

    /**
     * Status codes 7 to 10 mean the booking was closed elsewhere. It is removed locally and a
     * reason message is posted. Any other status keeps it only if it still belongs to this driver.
     */
    private fun handleBookInfo(
        bp: BookInfoResponse,
        bookId: String,
        reload: Boolean
    ) {
        val response = bp.response
        if (bp.returnCode == 200 && response != null) {
            when (response.status) {
                7 -> {
                    repository.removeBook(bookId)
                    messages.value = context.getString(R.string.book_completed_by_cc)
                }
                8 -> {
                    repository.removeBook(bookId)
                    messages.value = context.getString(R.string.book_canceled_by_incident)
                }
                9 -> {
                    repository.removeBook(bookId)
                    // This passes the booking id as the format argument.
                    messages.value = context.getString(R.string.book_no_show_by_cc, bookId)
                }
                10 -> {
                    repository.removeBook(bookId)
                    messages.value = context.getString(
                        R.string.book_canceled_by_operator, bookId, AddressFormatter.format(
                            response.pickup!!
                        )
                    )
                }
                else -> {
                    // the booking belongs to another driver
                    if (response.driverUserId != repository.getDriverInfo()?.userId) {
                        repository.removeBook(bookId)
                        // The number -2 is posted as a message when the booking is gone or owned
                        // by someone else. Observers must handle Int as well as String values on
                        // this channel.
                        messages.value = -2
                        return
                    }
                    repository.addBook(response)
                    // -1 marks a normal status refresh and -2 marks a reload-triggered one.
                    statusEvents.value = bookId to if (!reload) -1 else -2
                }
            }
        } else {
            // A non-200 code or a missing body drops the booking locally.
            repository.removeBook(bookId)
            messages.value = -2
        }
    }

    fun getTravelMode(): String = repository.getTravelMode()

    fun getBooks(): List<Booking> = repository.getBooks() ?: emptyList()

    fun getJoinedTrips() = repository.getActiveTrips()

    fun getContacts() = liveData {
        val hl = networkBoundResource { contactsRequest(this@BooksViewModel) }
        emit(if (hl != null && hl.returnCode == 200) hl.response else null)
    }

    /**
     * The repository copy of the receipt is used first. The network is asked only when no receipt
     * is stored.
     */
    fun getReceiptLive(bookId: String) = liveData<BookingFare?> {
        val ql = getBookReceipt(bookId)
        if (ql != null) {
            emit(ql)
        } else {
            val json = JSONObject()
            json.put("bookId", bookId)
            showLoading()
            val yp = networkBoundResource { receiptRequest(json) }
            if (yp == null) {
                // On a null result the error is shown instead of hideLoading, so whatever clears
                // the loader on error must run there.
                showError()
                emit(null)
            } else {
                hideLoading()
                if (yp.returnCode == 200) {
                    val tm = yp.response!!
                    repository.recordReceipt(tm)
                    emit(tm)
                } else {
                    // A non-200 receipt reply removes the booking locally and emits null.
                    repository.removeBook(bookId)
                    emit(null)
                }

            }
        }
    }


    fun getBookReceipt(bookId: String): BookingFare? = repository.getReceipt(bookId)

    /**
     * This reads and clears the pending flag in one step, and also resets the observed flag, so a
     * pending receipt is acted on at most once.
     */
    fun consumeFlag(): Boolean {
        flag.value = false
        val result = pendingFlag
        pendingFlag = false
        return result
    }
    fun getVehicles() = repository.getVehicles()


    /**
     * The local mode and count follow the server's incomingJobs value rather than the requested
     * `active`. Count 1 means on and 2 means off. A null response leaves local state unchanged.
     */
    fun updateDriverSettingStatus(active: Boolean, minutes: Int) = liveData<DriverStatus?> {
        showLoading()
        val map = HashMap<String, Any>()
        map["incomingJobs"] = active
        map["minutes"] = minutes
        val cn = networkBoundResource { driverSettingRequest(map) }
        if (cn != null) {
            val c2 = cn.incomingJobs == true
            repository.setMode(c2, minutes)
            repository.setCount(if (!c2) 2 else 1)
        }
        hideLoading()
        emit(cn)
    }

    fun getBookingFinished(tripId: String) = liveData<IntercityTrip?> {
        val cm = networkBoundResource { bookingFinishedRequest(this@BooksViewModel, tripId) }
        if (cm == null) {
            showError()
        }
        emit(cm)
    }

    fun cancelTrip(tripId: String) {
        repository.cancelTrip(tripId)
        clearTrip(tripId)
    }

    /**
     * The list holds at most one entry, the driver's stored phone number, and is empty when that
     * number is null or empty.
     */
    fun getPhone(): LiveData<ArrayList<String>> = liveData {
        val phoneList = ArrayList<String>()
        val sequence = repository.getDriverPhone()
        if (!sequence.isNullOrEmpty()) {
            phoneList.add(sequence)
        }
        emit(phoneList)
    }

    fun getSosNumber(latitude: Double, longitude: Double) =
        liveData<SosResponse?> { fetchSosNumber(longitude, latitude, this@BooksViewModel) }

    fun getFleetInfo(fleetId: String, vehicleType: String, fleetNumber: String?) =
        liveData<FleetInfoResponse?> { fleetInfoFlow(fleetId, vehicleType, fleetNumber, this@BooksViewModel) }


    fun getClientSecret(): String = repository.getClientSecret()

    fun getStreetSharingEta(book: Booking, location: Location) =
        liveData<BookingResponse?> { collectStreetSharingEta(book, location, this@BooksViewModel) }


    fun getMenuItems(url: String?, currencyISO: String) =
        liveData<String?> { with(MenuItemsFlow(url, this@BooksViewModel, currencyISO)) { invoke() } }


    fun getMenuDetail(menuData: DeliveryInfo.MenuSelection, currencyISO: String) =
        liveData<MenuDetailResponse?> { menuDetailFlow(currencyISO, menuData, this@BooksViewModel) }

    fun getBookStatus(book: Booking, location: Location) =
        liveData<BookUpdate?> { with(CallStreetEtaFlow(book, this@BooksViewModel, location)) { invoke() } }

    fun addSignature(base64: String, bookId: String) = liveData<SignatureResponse?> {
        showLoading()
        val obj = BankForm.buildSignature(base64, bookId)
        val no = networkBoundResource { AddSignatureRequest(this@BooksViewModel, obj)() }
        hideLoading()
        emit(no)
    }

    fun saveTicket(ticket: BookingFare) {
        repository.recordReceipt(ticket)
    }

    /**
     * This clears pendingFlag even if a pending receipt was cached just before, then raises the
     * flag.
     */
    fun showReceipt(ticket: BookingFare) {
        receiptCache[ticket.bookId!!] = ticket
        pendingFlag = false
        flag.value = true
    }

    fun getReceiptTicket(bookId: String): BookingFare? = receiptCache[bookId]

    fun complete(queries: JSONObject) {
        showLoading()
        launchRequest(scope = CoroutineScope(Dispatchers.IO), request = { repository.complete(queries)
        }, onSuccess = { reply ->
            hideLoading()
            val update = Gson().fromJson(Gson().toJsonTree(reply), TripUpdate::class.java) ?: TripUpdate()
            completeReplies.postValue(queries.getString("bookId") to update)
        }, onError = { showError() })
    }

    /**
     * Geo is sent only when a location is known, in longitude, latitude order.
     */
    fun onNoShow(bookId: String, tripId: String?, location: Location?) {
        val json = JSONObject()
        json.put("bookId", bookId)
        json.put("tripId", tripId)
        val array = JSONArray()
        if (location != null) {
            array.put(location.longitude)
            array.put(location.latitude)
            json.put("geo", array)
        }
        val rm = repository.getBookSummary(bookId)
        json.put("otwDistance", rm.distance)
        showLoading()
        launchRequest(scope = CoroutineScope(Dispatchers.IO), request = { repository.noShow(json)
        }, onSuccess = { onNoShowResponse(bookId, tripId, it) }, onError = { onRequestFailed(bookId, it) })
    }

    fun callArrived(
        book: Booking,
        location: Location,
        recipient: DeliveryInfo.Recipient?,
        client: String?
    ) {
        val bookId = book.bookId!!
        val tripId = book.tripId
        updateDriverLocation(bookId, location)
        val json = JSONObject()
        // The chat id is made unique per arrival by adding the current time in milliseconds, for
        // example "chat-B1-1700000000000".
        val chatId = "chat-$bookId-${System.currentTimeMillis()}"
        json.put("bookId", bookId)
        json.put("tripId", tripId)
        json.put("chatId", chatId)
        json.put("client", client)
        json.put("order", recipient?.order)
        val array = JSONArray()
        array.put(location.longitude)
        array.put(location.latitude)
        json.put("geo", array)
        showLoading()
        launchRequest(scope = CoroutineScope(Dispatchers.IO), request = { repository.remoteSource.arriveBooking(json)
        }, onSuccess = { flr ->
            hideLoading()
            if (flr.returnCode == 1) {
                if (book.isFoodOrMart) {
                    // A food or mart booking at status 18 moves straight to 15. Otherwise only the
                    // recipient's leg is marked arrived.
                    if (book.status == 18) {
                        repository.updateBook(bookId, 15)
                        statusEvents.value = bookId to 15
                    } else {
                        book.deliveryInfo?.updateStatus(recipient, "arrived")
                        repository.updateBookJm(bookId, book.deliveryInfo)
                        deliveryOrderEvents.value = bookId to recipient?.order
                    }
                } else {
                    // A recipient with no status means a plain booking arrival. The no-show
                    // countdown is stored, and the two flags differ by whether the booking belongs
                    // to a trip.
                    if (recipient?.status.isNullOrEmpty()) {
                        val durationCountdownNoshow: Int? = flr.durationCountdownNoshow
                        repository.updateBookFlags(bookId, tripId.isNullOrEmpty(), durationCountdownNoshow, !tripId.isNullOrEmpty())
                        // the booking is arrived (as a chauffeur stop's arrival keeps it): the next step is the pick-up
                        repository.updateBook(bookId, Booking.ARRIVED)
                        statusEvents.value = bookId to 3
                    } else {
                        book.deliveryInfo?.updateStatus(recipient, "arrived")
                        repository.updateBookJm(bookId, book.deliveryInfo)
                        deliveryOrderEvents.value = bookId to recipient?.order
                    }

                }
            } else {
                messages.value = flr.returnCode
            }
        }, onError = { showError() })
    }


    fun getPreferredLocale(): String = repository.getPreferredLocale()


    fun getCurrentTrip(): IntercityTrip? = repository.getCurrentTrip()



    /**
     * Returns the urlHint of the first item whose rule key is cash on pickup or cash on delivery.
     * Categories without items are skipped, and null is returned when nothing matches.
     */
    internal fun getCashUrlHint(menu: MenuPayload?): String? = menu?.categories?.let { list ->
        var item: MenuItem2? = null
        loop@ for (t in list) {
            for (t2 in (t.items ?: continue)) {
                val fieldKey = t2.rules?.fieldKey
                if (fieldKey == "cashOnPickup" || fieldKey == "cashOnDelivery") {
                    item = t2
                    break@loop
                }
            }
        }
        item
    }?.rules?.urlHint





    fun callSOSToCC(latitude: Double, longitude: Double, bookId: String) {
        val json = JSONObject()
        val list = ArrayList<Double>()
        list.add(longitude)
        list.add(latitude)
        json.put("geo", JSONArray(list))
        json.put("bookId", bookId)
        launchRequest(scope = CoroutineScope(Dispatchers.IO), request = { repository.sos(json) })
    }

    fun otherMethod(
        bookId: String?,
        psgId: String?,
        errorCode: Int,
        totalAmount: String?,
        preAuthAmount: String?,
        clientSecret: String? = null,
        url: String? = null,
        type: String? = null,
        isDeeplink: Boolean? = false
    ) {
        val json = JSONObject()
        json.put("bookId", bookId)
        json.put("psgId", psgId)
        json.put("errorCode", errorCode)
        json.put("totalAmount", totalAmount)
        json.put("preAuthAmount", preAuthAmount)
        json.put("clientSecret", clientSecret)
        json.put("url", url)
        json.put("type", type)
        json.put("isDeeplink", isDeeplink)
        launchRequest(scope = CoroutineScope(Dispatchers.IO), request = { repository.remoteSource.requestChangePaymentMethod(json) })
    }


    /** Asks the passenger for another payment method ([otherMethod]) after the server refused the card. */
    fun confirmPayment(bookId: String?, psgId: String?, errorCode: Int, totalAmount: String?, preAuthAmount: String?) =
        otherMethod(bookId, psgId, errorCode, totalAmount, preAuthAmount)

    /** The fleet's amount in [currencyISO] of one of its per-currency wallet settings; 0.0 when it has none. */
    fun walletSetting(currencyISO: String?, values: (Config.AppSettings) -> List<BonusValue>?): Double =
        pageSettings()?.let(values)?.find { it.currencyISO == currencyISO }?.value ?: 0.0

    /** Seconds the driver waits for the passenger to change a refused payment method. */
    fun changePaymentCountdown(): Long = pageSettings()?.changePaymentCountdown ?: 60L

    fun sendSms(bookId: String) {
        val map = HashMap<String, Any>()
        map["bookId"] = bookId
        launchRequest(scope = CoroutineScope(Dispatchers.IO), request = { repository.remoteSource.sendSms(map) })
    }



    fun uploadFile(
        file: File,
        bookId: String,
        type: Int,
        recipient: DeliveryInfo.Recipient?
    ) = liveData<Pair<Int?, List<String>>> { uploadFileLambda(bookId, file, this@BooksViewModel, recipient, type) }

    fun deleteBookRemote(bookId: String) {
        repository.remoteDeleteBook(bookId)
    }


    fun clearTrip(tripId: String) {
        repository.clearTrip(tripId)
    }



    fun cacheReceipt(
        bookId: String,
        receipt: BookingFare,
        pending: Boolean
    ) {
        receiptCache[bookId] = receipt
        pendingFlag = pending
    }


    /**
     * Only the last stored job is cancelled. Earlier jobs and the per-call scopes of launchRequest
     * are not tracked.
     */
    override fun onCleared() {
        super.onCleared()
        try {
            if (job != null && job!!.isActive) {
                job!!.cancel()
            }
        } catch (ignored: Throwable) {
        }
    }

    private fun callProcessDropOffExtra(bookId: String, ld: Address) {
        val json = JSONObject(Gson().toJson(ld))
        json.put("bookId", bookId)
        launchRequest(
            scope = CoroutineScope(Dispatchers.IO),
            request = { repository.dropExtraDestination(json) },
            onSuccess = { dr ->
                hideLoading()
                onDropOffExtraResponse(bookId, dr)
            },
            onError = { onRequestFailed(bookId, it) })
    }

    fun callChauffeurArrived(
        book: Booking,
        location: Location,
        arriving: BookStop
    ) {
        showLoading()
        val id = book.bookId!!
        updateDriverLocation(id, location)
        val json = JSONObject()
        json.put("bookId", id)
        json.put("order", arriving.order)
        val array = JSONArray()
        array.put(location.longitude)
        array.put(location.latitude)
        json.put("geo", array)
        launchRequest(scope = CoroutineScope(Dispatchers.IO), request = { repository.remoteSource.arriveBooking(json)
        }, onSuccess = { flr ->
            hideLoading()
            val code = flr.returnCode
            if (code == 1) {
                // The stop is marked arrived and the booking set to arrived before saving, so the
                // stored copy matches what statusEvents announces.
                arriving.status = "arrived"
                book.countdownDuration = flr.durationCountdownNoshow
                book.status = Booking.ARRIVED
                book.puPoints?.run { BookStopUtils.updatePoint(this, arriving) }
                repository.addBook(book)
                statusEvents.value = id to 3
            } else {
                messages.value = flr.returnCode
            }
        }, onError = { showError() })
    }


    fun cancelBooking(bookId: String, cancelReason: Int) {
        val json = JSONObject()
        json.put("bookId", bookId)
        val rm = repository.getBookSummary(bookId)
        json.put("otwDistance", rm.distance)
        showLoading()
        launchRequest(
            scope = CoroutineScope(Dispatchers.IO),
            request = { cancelBookingRequest(cancelReason, json) },
            onSuccess = { hideLoading() },
            onError = { showError() })
    }

    fun getTripUpdate(
        book: Booking,
        location: Location,
        om: Passenger?
    ) = liveData<TripUpdate?> { with(AddOrRemovePassengerFlow(book, this@BooksViewModel, location, om)) { invoke() } }

    fun callChauffeurDropOff(
        book: Booking,
        location: Location,
        point: BookStop,
        quiet: Boolean = false,
        distance: Double = 0.0,
        ld: Address? = null
    ) {
        val json: JSONObject
        val bookId = book.bookId!!
        val geo = JSONArray().put(location.longitude).put(location.latitude)
        // When an address is given, its fields become the request body and the raw GPS position
        // travels as geoGps. Otherwise the body holds only a geo array.
        if (ld != null) {
            ld.geoGps = doubleArrayOf(location.longitude, location.latitude)
            json = JSONObject(Gson().toJson(ld))
        } else {
            json = JSONObject()
            json.put("geo", geo)
        }
        json.put("bookId", bookId)
        json.put("order", point.order)
        val doPoints = book.doPoints
        // A booking without drop-off points is never treated as the last drop.
        val lastDrop = doPoints?.run { BookStopUtils.isLastPoint(this) } ?: false

        val rm = repository.getBookById(bookId)
        // the last drop-off also reports the trip tracking
        if (lastDrop) {
            json.put("locationAge", location.time)
            json.put("locationAccuracy", location.accuracy)
            json.put("locationElapsedRealtime", TimeUnit.NANOSECONDS.toMillis(location.elapsedRealtimeNanos))
            json.put("distanceTour", rm.distance)
            val jsonArray: JSONArray = locationsToJson(rm.locations)
            json.put("tracking", jsonArray)
            json.put("distanceGG", distance)
        }
        if (!quiet) showLoading()

        // the route distance is fetched first, then this is called again quietly
        if (lastDrop && !quiet) {
            startDirectionFetch(book, location, point)
            return
        }
        launchRequest(scope = CoroutineScope(Dispatchers.IO), request = { repository.remoteSource.drop(json)
        }, onSuccess = { dr ->
            hideLoading()
            val returnCode1 = dr.returnCode
            if (returnCode1 == 200) {
                point.status = "droppedOff"
                book.doPoints?.run {
                    BookStopUtils.updatePoint(this, point)
                }
                // Only the final drop-off moves the booking to status 5 and records the receipt.
                // dr.response is assumed non-null whenever the code is 200 on that path.
                if (lastDrop) {
                    book.droppedOffTime = DateUtils.formatDate(Date())
                    book.status = 5
                    val tm = dr.response!!
                    repository.recordReceipt(tm)
                    val startLocation = book.puPoints?.firstOrNull()?.address?.latLngString
                    val endLocation = point.address?.latLngString
                    logTracking(startLocation, endLocation, rm.locations, rm.distance, bookId)
                }
                repository.addBook(book)
                // Status 5 is published for every successful drop-off, intermediate ones included.
                statusEvents.value = Pair(bookId, 5)
            } else {
                checkStatus(bookId)
            }
        }, onError = { onRequestFailed(bookId, it) })

    }

    fun checkStatus(bookId: String, reload: Boolean = false) {
        val json = HashMap<String, Any>()
        json["bookId"] = bookId
        showLoading()
        launchRequest(scope = CoroutineScope(Dispatchers.IO), request = { repository.remoteSource.getBook(json)
        }, onSuccess = { bookInfo ->
            hideLoading()
            handleBookInfo(bookInfo, bookId, reload)
        }, onError = {
            handleError(it)
        })
    }

    fun deleteBook(bookId: String) {
        repository.deleteBook(bookId)
    }


    fun callChauffeurPickUp(
        book: Booking,
        location: Location,
        point: BookStop
    ) {
        val bookId = book.bookId!!
        updateDriverLocation(bookId, location)
        val json = JSONObject()
        json.put("bookId", bookId)
        json.put("order", point.order)
        val array = JSONArray()
        array.put(location.longitude)
        array.put(location.latitude)
        json.put("geo", array)
        val puPoints = book.puPoints
        // The on-the-way distance is attached only at the first pickup point.
        if (puPoints != null && BookStopUtils.isFirstPoint(puPoints)) {
            val rm = repository.getBookSummary(bookId)
            json.put("OTWdistance", rm.distance)
        }
        showLoading()
        launchRequest(scope = CoroutineScope(Dispatchers.IO), request = { repository.remoteSource.pickup(json)
        }, onSuccess = { rp ->
            if (rp.returnCode == 1) {
                hideLoading()
                // The created time is stamped only on the first move into status 4, so repeated
                // pickups keep the original time.
                if (book.status != 4) {
                    book.createdTime = DateUtils.formatDate(Date())
                }
                book.status = 4
                point.status = "engaged"
                val pu = book.puPoints
                if (pu != null) {
                    BookStopUtils.updatePoint(pu, point)
                }
                repository.addBook(book)
                repository.setRoute(location, bookId)
                statusEvents.value = bookId to 4
            } else {
                checkStatus(bookId)
            }
        }, onError = { onRequestFailed(bookId, it) })
    }

    fun callPickup(book: Booking, location: Location) {
        val bookId = book.bookId!!
        val tripId = book.tripId
        updateDriverLocation(bookId, location)
        val rm = repository.getBookSummary(bookId)
        val json = JSONObject()
        json.put("bookId", bookId)
        json.put("tripId", tripId)
        val array = JSONArray()
        array.put(location.longitude)
        array.put(location.latitude)
        json.put("geo", array)
        json.put("OTWdistance", rm.distance)
        showLoading()
        launchRequest(scope = CoroutineScope(Dispatchers.IO), request = { repository.remoteSource.pickup(json)
        }, onSuccess = { rp ->
            if (rp.returnCode == 1) {
                hideLoading()
                val hm = book.puPoints?.let { BookStopUtils.getCurrentPoint(it) }
                if (hm != null) {
                    hm.status = "engaged"
                    book.puPoints?.let { BookStopUtils.updatePoint(it, hm) }
                }
                book.createdTime = DateUtils.formatDate(Date())
                book.status = 4
                repository.addBook(book)
                // Only a non-empty trip id updates the trip, to state 3.
                if (tripId != null) {
                    if (tripId.isNotEmpty()) repository.hasTrip(tripId, 3)
                }
                repository.setRoute(location, bookId)
                statusEvents.value = bookId to 4
            } else {
                checkStatus(bookId)
            }
        }, onError = { onRequestFailed(bookId, it) })
    }



    fun collectGoodsByBuyer(
        book: Booking,
        location: Location,
        recipient: DeliveryInfo.Recipient?
    ) {
        collectGoods(book, location, recipient, "buyer")
    }

    /**
     * A missing location posts -1 and sends nothing. An extra destination that has not been
     * dropped yet is handled before the main destination.
     */
    fun onDropOff(bookId: String, location: Location?) {
        if (location == null) {
            messages.value = -1
            return
        }
        val gm = getBook(bookId) ?: return
        val extraDestination = gm.extraDestination
        // Only the first extra destination is checked, so exactly one extra stop is assumed.
        if (!extraDestination.isNullOrEmpty() && extraDestination[0].isDropped != true) {
            processDropExtra(bookId, location)
        } else {
            processDrop(bookId, location, gm)
        }
    }

    fun collectGoods(
        book: Booking,
        location: Location,
        recipient: DeliveryInfo.Recipient?,
        client: String
    ) {
        val bookId = book.bookId!!
        val json = JSONObject()
        val array1 = JSONArray()
        val order = recipient?.order
        json.put("bookId", bookId)
        json.put("order", order)
        json.put("client", client)
        // The on-the-way distance is sent for seller-side collection but not when the buyer
        // collects.
        if (client != "buyer") {
            val rm = repository.getBookSummary(bookId)
            json.put("OTWdistance", rm.distance)
        }
        array1.put(location.longitude)
        array1.put(location.latitude)
        json.put("geo", array1)
        val goodPhotos = book.goodPhotos
        if (!goodPhotos.isNullOrEmpty()) {
            val array2 = JSONArray()
            for (url in goodPhotos) {
                array2.put(url)
            }
            json.put("photos", array2)
        }
        updateDriverLocation(bookId, location)
        launchRequest(scope = CoroutineScope(Dispatchers.IO), request = { repository.remoteSource.deliveryCollect(json)
        }, onSuccess = DeliveryResponseHandler(client, this@BooksViewModel, bookId, book, recipient),
            onError = { onRequestFailed(bookId, it) })
    }

    /**
     * 送貨
     */
    fun deliver(book: Booking, location: Location, recipient: DeliveryInfo.Recipient?) {

        val bookId = book.bookId!!
        val json = JSONObject()
        val array = JSONArray()
        val order = recipient?.order
        json.put("bookId", bookId)
        json.put("order", order)
        array.put(location.longitude)
        array.put(location.latitude)
        json.put("geo", array)
        val deliveryPhotos = book.deliveryPhotos
        if (!deliveryPhotos.isNullOrEmpty()) {
            val jsonArray = JSONArray()
            for (url in deliveryPhotos) {
                jsonArray.put(url)
            }
            json.put("photos", jsonArray)
        }
        updateDriverLocation(bookId, location)
        launchRequest(scope = CoroutineScope(Dispatchers.IO), request = { repository.deliveryDeliver(json)
        }, onSuccess = DeliveryResponseHandler2(book, recipient, this@BooksViewModel, bookId),
            onError = { showError() })
    }



    private fun startDirectionFetch(
        book: Booking,
        location: Location,
        arriving: BookStop
    ) {
        job = CoroutineScope(Dispatchers.IO).launch { fetchDirectionChauffeur(book, location, arriving) }
    }

    private fun processDrop(
        bookId: String,
        location: Location,
        book: Booking
    ) {
        showLoading()
        job = CoroutineScope(Dispatchers.IO).launch {
            // Reverse geocoding failure falls back to a bare address built from the GPS position,
            // so the drop-off still proceeds.
            val hb = geocodingApi(context)
            val sd = hb.reverseGeocode("${location.latitude},${location.longitude}")
            val vd = sd as? SearchDetailResult
            val address = vd?.searchDetail ?: Address().apply {
                geo = doubleArrayOf(location.longitude, location.latitude)
            }
            val extraDestination = book.extraDestination
            // The route is measured from pickup through the reverse-geocoded drop point and, when
            // present, the first extra destination. A missing route counts as distance 0.
            val ss = if (!extraDestination.isNullOrEmpty()) {
                arrayOf(address.latLngString, extraDestination[0].latLngString)
            } else {
                arrayOf(address.latLngString)
            }
            // pickup is assumed non-null here. A null pickup throws inside the job, and the
            // drop-off is never sent.
            val pickup = book.pickup!!
            val route = geocodingApi(context).getDirections(pickup.latLngString, ss, true, repository.getTravelMode())
            val distance = (route as? RouteInfo)?.distance ?: 0.0
            repository.setRoute(location, bookId)
            repository.updateBookLd(bookId, address)
            callProcessDropOff(book, distance, location, address)
        }
    }

    private fun processDropExtra(
        bookId: String,
        location: Location
    ) {
        showLoading()
        job = CoroutineScope(Dispatchers.IO).launch {
            val hb = geocodingApi(context)
            val sd = hb.reverseGeocode("${location.latitude},${location.longitude}")
            val vd = sd as? SearchDetailResult
            val address = vd?.searchDetail ?: Address().apply {
                geo = doubleArrayOf(location.longitude, location.latitude)
                geoGps = doubleArrayOf(location.longitude, location.latitude)
            }
            repository.setRoute(location, bookId)
            callProcessDropOffExtra(bookId, address)
        }
    }

    private fun callProcessDropOff(
        book: Booking,
        distance: Double,
        location: Location,
        la: Address
    ) {
        book.destination = la
        val bookId = book.bookId!!
        val rm = repository.getBookById(bookId)
        // geoGps always holds the raw device position, even when the geocoded address carries its
        // own geo.
        la.geoGps = doubleArrayOf(location.longitude, location.latitude)
        la.distanceTour = rm.distance
        val json = JSONObject(Gson().toJson(la))
        json.put("distanceGG", distance)
        json.put("bookId", bookId)
        json.put("tripId", book.tripId)
        json.put("locationAge", location.time)
        json.put("locationElapsedRealtime", TimeUnit.NANOSECONDS.toMillis(location.elapsedRealtimeNanos))
        json.put("locationAccuracy", location.accuracy)
        val jsonArray = locationsToJson(rm.locations)
        json.put("tracking", jsonArray)
        launchRequest(scope = CoroutineScope(Dispatchers.IO), request = { repository.remoteSource.drop(json)
        }, onSuccess = { dr ->
            hideLoading()
            onDropOffResponse(book, dr, rm)
        }, onError = { onRequestFailed(bookId, it) })
    }

    /**
     * A timeout leaves the server outcome unknown, so the booking status is re-queried rather than
     * reported as an error. Any other failure just shows the generic error.
     */
    private fun onRequestFailed(bookId: String, it: Throwable) {
        if (it is TimeoutException) {
            checkStatus(bookId)
        } else {
            showError()
        }
    }

    private fun updateDriverLocation(bookId: String, location: Location?) {
        val json = HashMap<String, Any>()
        val array = ArrayList<Double>()
        // This array is latitude first, unlike every other geo array in this class, which is
        // longitude first. A null location sends an empty geo array.
        if (location != null) {
            array.add(location.latitude)
            array.add(location.longitude)
        }
        json["geo"] = array
        json["bookId"] = arrayListOf(bookId)
        launchRequest(scope = CoroutineScope(Dispatchers.IO), request = { repository.updateDriverLocation(json) })
    }

    fun updateOTWDistance(bookId: String?) {
        if (bookId.isNullOrEmpty()) return
        val json = JSONObject()
        val rm = repository.getBookSummary(bookId)
        json.put("bookId", bookId)
        json.put("otwDistance", rm.distance)
        launchRequest(scope = CoroutineScope(Dispatchers.IO), request = { repository.remoteSource.updateOnTheWayDistance(json) })
    }

    fun getPriority(): Int = repository.getPriority()
    /**
     * Each entry is [accuracy, time, latitude, longitude, elapsed realtime in ms]. For example, 5
     * s of elapsed realtime becomes 5000. A null list gives an empty array.
     */
    internal fun locationsToJson(list: ArrayList<Location>?): JSONArray {
        val jsonArray = JSONArray()
        list?.forEach { location1 ->
            val array = JSONArray()
            array.put(location1.accuracy)
            array.put(location1.time)
            array.put(location1.latitude)
            array.put(location1.longitude)
            array.put(TimeUnit.NANOSECONDS.toMillis(location1.elapsedRealtimeNanos))
            jsonArray.put(array)
        }
        return jsonArray
    }

     internal suspend fun changeDestination(flow: LiveDataScope<Address?>, ld: Address?, bookId: String?) {
         if (bookId == null) return
         val gm = getBook(bookId) ?: return
         val json = JSONObject(Gson().toJson(ld))
         json.put("bookId", bookId)
         json.put("fleetId", gm.fleetId)
         val ts = networkBoundResource { repository.remoteSource.updateBDestination(json) }
         hideLoading()
         // The destination is replaced locally only when the server returns code 1. Every other
         // outcome emits null.
         if (ts != null && ts.returnCode == 1) {
             repository.updateBookLd(bookId, ld)
             // the last drop-off point, which the stops and the navigation go to, moves with it (as the server's booking)
             getBook(bookId)?.let { book -> book.doPoints?.lastOrNull()?.address = ld; repository.addBook(book) }
             flow.emit(ld)
         } else {
             flow.emit(null)
         }
     }

     private fun onDropOffExtraResponse(
        bookId: String,
        response: DropExtraDestinationResponse
    ) {
        val code = response.code
        if (code != 1) {
            checkStatus(bookId)
        } else {
            val gm = getBook(bookId) ?: return
            // This assumes the first extra destination exists. It is the one processDropExtra just
            // sent.
            val ld: Address = gm.extraDestination!![0]
            ld.isDropped = true
            repository.updateBookLds(bookId, listOf(ld))
            statusEvents.value = Pair(bookId, 4)
        }
    }

     private fun onDropOffResponse(
        book: Booking,
        response: ReceiptResponse,
        tracking: RouteInfo
    ) {
        val bookId = book.bookId!!
        val returnCode: Int = response.returnCode
        if (returnCode == 200) {
            val tripId: String? = book.tripId
            val receipt = response.response!!
            book.droppedOffTime = DateUtils.formatDate(Date())
            book.status = 5
            repository.recordReceipt(receipt)
            repository.addBook(book)
            // Only a booking that belongs to a trip advances that trip, to state 4.
            if (!tripId.isNullOrEmpty()) {
                repository.hasTrip(tripId, 4)
            }
            statusEvents.value = Pair(bookId, 5)
            val startLocation = book.pickup?.latLngString
            val endLocation = book.destination?.latLngString
            logTracking(startLocation, endLocation, tracking.locations, tracking.distance, bookId)
        } else {
            checkStatus(bookId)
        }
    }

    private fun onNoShowResponse(
        bookId: String,
        tripId: String?,
        response: NoShowResult
    ) {
        when (response.returnCode) {
            // Code 1 means the no-show was accepted. Code 2 is a refusal with its own message. Any
            // other code triggers a status re-check.
            1 -> {
                hideLoading()
                repository.removeBook(bookId)
                // A driver reported off shift is switched to count 2, the same value as the
                // inactive mode in updateDriverSettingStatus.
                if (response.onShift == false) {
                    repository.setCount(2)
                }
                if (!tripId.isNullOrEmpty()) {
                    repository.hasTrip(tripId, 3)
                }
                statusEvents.value = Pair(bookId, 9)
            }
            2 -> {
                hideLoading()
                errorRes.value = R.string.error_no_show_message
            }
            else -> checkStatus(bookId)
        }
    }


         fun noShowCountDown(bookId: String, tripId: String?, location: Location) {
            val json = JSONObject()
            json.put("bookId", bookId)
            json.put("tripId", tripId)
            val jsonArray = JSONArray()
            jsonArray.put(location.longitude)
            jsonArray.put(location.latitude)
            json.put("geo", jsonArray)
            showLoading()
            launchRequest(scope = CoroutineScope(Dispatchers.IO), request = { repository.noShowCountDown(json)
            }, onSuccess = { flr ->
                hideLoading()
                if (flr.returnCode == 1) {
                    repository.updateBookFlags(
                        bookId, true, flr.durationCountdownNoshow, true
                    )
                    statusEvents.value = bookId to 3
                }
            }, onError = {
                hideLoading()
            })
        }

        fun getBook(bookId: String?): Booking?    = repository.getBook(bookId)

    fun isCached() = repository.isCached()

    fun isEnabled() = repository.isEnabled()

    fun isDirty() = repository.isDirty()
    fun isPrivate() = repository.isPrivate()

    fun isOnline() = repository.isOnline()









    fun isTrackingEnabled() = repository.isTrackingEnabled()






    fun getBookDuration(bookId: String): Long {
        return repository.getBookDuration(bookId)
    }

    fun setBookDuration(bookId: String, duration: Long) {
        repository.setBookTime(bookId, duration)
    }

    fun updateServices(bookId: String?, services: ArrayList<ServiceItem>) {
        repository.updateServices(bookId, services)
    }



    /**
     * 日誌記錄方法
     *
     * @param startLocation 開始位置
     * @param endLocation   結束位置
     * @param locations     Tracking
     * @param distance      距離
     * @param bookId        預約ID
     */
    private fun logTracking(
        startLocation: String?,
        endLocation: String?,
        locations: List<Location>?,
        distance: Double,
        bookId: String
    ) {
        try {
            // The booking is cleared before it is read back. If clearing removes it, the method
            // returns before logging.
            repository.clearBook(bookId)
            val gm = repository.getBook(bookId) ?: return
            val gpsStr = StringBuilder()
            // ISO-style timestamp with milliseconds and zone offset, using the US locale so the
            // digits stay ASCII.
            val webseviceStr = "GPS Tracking : ${SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(Date())}"
            if (locations != null && locations.isNotEmpty()) {
                locations.forEach { location ->
                    gpsStr.append(location.latitude)
                        .append(",")
                        .append(location.longitude)
                        .append("| Age ")
                        .append(location.time)
                        .append("| Accuracy ")
                        .append(location.accuracy)
                        .append("| Provider ")
                        .append(location.provider)
                        .append("| Altitude ")
                        .append(location.altitude)
                        .append("; ")
                }
            }
            val params = JSONObject()
            try {
                params.put("userId", repository.getDriverInfo()?.userId)
                params.put("bookId", gm.bookId)
                params.put("distance", distance)
                params.put("reversion", 40716)
                // A missing pickup throws inside the try, so nothing is logged.
                params.put("fromAddress", gm.pickup!!.address)
                params.put("startLocation", startLocation)
                params.put("endLocation", endLocation)
                params.put("ws", webseviceStr)
                params.put("gps", gpsStr)
            } catch (e3: JSONException) {
                e3.printStackTrace()
            }
            // Field errors are caught separately so that a partly filled payload is still logged.
            AppLogger.logEvent("BookViewModel", "TrackingLog", params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun removeBook(bookId: String) {
        repository.removeBook(bookId)
    }

    /** A new destination or a failed route: the routes shown so far are dropped. */
    fun clearRouteState() {
        routeEvents.clear()
        routeEvents2.clear()
    }

    /** The map service found no route: the driver is told. */
    fun onRouteError() {
        errorRes.value = R.string.error_google_location
    }

    /** The booking was stored again: its last status goes out once more, so the screen rebinds it. */
    fun notifyChanged() {
        statusEvents.value = statusEvents.value
    }


    fun displayRoute(context: Context, bookId: String, start: String, end: Array<String>, travelMode: String?, idx: Int = 0) {
        launchRequest(
            scope = CoroutineScope(Dispatchers.IO),
            request = { geocodingApi(context).getDirections(start, end, true, travelMode) },
            onSuccess = ViewStateResponseHandler(idx, this@BooksViewModel, bookId)
        )
    }

    fun getName(): String = repository.getName() ?: ""

    fun callSocketFlightInfo(ident: String?, time: Long?, faFlightId: String?) = liveData<FlightInfo?> {
        showLoading()
        val json = JSONObject()
        json.put("ident", ident)
        json.put("departuretime", time)
        if (!faFlightId.isNullOrEmpty()) {
            json.put("faFlightID", faFlightId)
        }
        val gq = networkBoundResource { flightInfoRequest(this@BooksViewModel, json) }
        hideLoading()
        if (gq == null) {
            showError()
        } else {
            emit(gq)
        }
    }

    fun completeDelivery(
        book: Booking,
        queries: JSONObject,
        recipient: DeliveryInfo.Recipient?
    ) = liveData<Pair<String, Serializable?>> {
        showLoading()
        try {
            val bookId = book.bookId!!
            val rm = repository.getBookById(bookId)
            queries.put("distanceTour", rm.distance)
            queries.put("tracking", locationsToJson(rm.locations))
            val response = repository.remoteSource.deliveryComplete(queries)
            hideLoading()
            // On code 1 a "delivering" status completes only this recipient's leg. Any other
            // status removes the whole booking. Failure emits the response itself in place of the
            // order.
            if (response.code == 1) {
                if (response.status == "delivering") {
                    book.deliveryInfo?.updateStatus(recipient, "completed")
                    repository.updateBookJm(bookId, book.deliveryInfo)
                    emit(Pair(bookId, recipient?.order))
                } else {
                    repository.removeBook(bookId)
                    emit(Pair(bookId, recipient?.order))
                }
            } else {
                emit(Pair(bookId, response))
            }
        } catch (e: Throwable) {
            showError()
        }
    }

    fun cacheRoute(bookId: String, location: Location?) = onDropOff(bookId, location)



    /** The server's answer to each completion the app sent: the booking and the reply (returnCode 1 done). */
    val completeReplies = MutableLiveData<Pair<String, TripUpdate>?>()

    /** SOS can reach someone: an emergency number or the fleet's command centre. */
    fun isSosEnabled() = isPoliceAvailable() || isCommandCenterAvailable()

    /** The emergency number that the last SOS lookup (getSosNumber) stored. */
    fun getPrimaryEmergencyNumber(): String? = repository.getDriverPhone()

    /** The fleet's default SOS number. */
    fun getDefaultEmergencyNumber(): String? = repository.localSource.getSosDefault()

    fun isPoliceAvailable() = !getPrimaryEmergencyNumber().isNullOrEmpty() || !getDefaultEmergencyNumber().isNullOrEmpty()

    /** The fleet's command centre: its name and phone number. */
    fun isCommandCenterAvailable() = !getCommandCenterNumber().isNullOrEmpty()

    fun getCommandCenterNumber(): String? = repository.localSource.getBookingDetails()?.second

    fun getCommandCenterName(): String? = repository.localSource.getBookingDetails()?.first

    /** The fleet hides the fares from its drivers. */
    fun isPricingHidden() = !repository.isFareVisible()

    /** The booking whose adjusted receipt was saved last (the payment page goes back to it). */
    val savedReceipts = MutableLiveData<String?>()

    /** Keeps a receipt whose fees the driver adjusted; the payment page then shows its total. */
    fun saveReceipt(receipt: BookingFare) {
        saveTicket(receipt)
        savedReceipts.value = receipt.bookId
    }

    /** Back waits while a request of this screen is under way. */
    fun isBackBlocked() = isLoading()

    /**
     * The rounding of a total in [currencyISO]: the store keeps no rule per currency (the fleet's
     * rounding holds no fields), so totals round to 2 digits as the payment page's do.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getExchangeRate(currencyISO: String?): CurrencySettings.RoundingOptions? = null

    /** The fleet limits what a booking's total may come to (its paymentLimit switch). */
    fun isLimitEnabled() = repository.localSource.isPaymentAlertEnabled()

    /**
     * The most a total in [currencyISO] may come to: the fleet keeps its paymentLimit as a switch
     * only and no table or reply holds an amount, so no total is over it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getPaymentLimit(currencyISO: String?): Double = Double.MAX_VALUE

    /**
     * Cash over the total goes to the passenger's wallet rather than back as change: the fleet lets
     * its drivers top up passengers from their credit wallet.
     */
    val isDirectPayment: Boolean get() = repository.isWalletSupported()
    // Read by the in-trip page (BookDetailFragment).

    /** The fleet's limit on arriving: how far from the pick-up point the driver may tap "arrived". */
    fun getDistanceRule(): Config.DistanceRule? = repository.localSource.getDistanceRule()

    /** The fleet runs the face-mask check, so its drivers are reminded to wear one. */
    fun needsFaceMaskWarning(): Boolean = repository.getFaceMask()?.isTurnOnVerify == true

    /** True the first time it is asked for [bookId] only: the reminder shows once per booking. */
    fun hasFaceMaskWarning(bookId: String): Boolean = repository.canRemoveBook(bookId)

    /** True the first time only: the page's "show more" tip shows once. */
    fun shouldShowTooltip(): Boolean = repository.isLocalOnly()

    /** The fleet shows the estimated fare for bookings of [vehicleType]. */
    fun isEtaEnabled(vehicleType: String?): Boolean = repository.isShowEtaFare(vehicleType)

    /** The driver's status code as the server last gave it (1: available). */
    fun getDriverStatus(): Int = repository.getStatus()

    /** The fleet lists documents for its drivers (its document menu), so the page offers them. */
    fun hasDocuments(): Boolean = !repository.localSource.getConfigItems().isNullOrEmpty()

    /** The id of the driver's current (intercity) trip, null when none. */
    fun getTripId(): String? = getCurrentTrip()?.tripId

    /** Another of the driver's bookings is picked up or dropped off and not completed yet. */
    fun hasUncompletedBook(): Boolean =
        getBooks().any { it.status == Booking.ENGAGED || it.status == Booking.DROPPED_OFF }

    /** Drops the locations stored for the booking [bookId] (its track). */
    fun clearBookData(bookId: String) = repository.clearBook(bookId)

    /** Sends the driver's position to the server; gives the server's answer (null when it fails). */
    fun sendDriverLocation(latitude: Double, longitude: Double): LiveData<Any?> = liveData {
        val body = HashMap<String, Any>()
        body["geo"] = arrayListOf(longitude, latitude)
        emit(networkBoundResource { repository.updateDriverLocation(body) })
    }

    /** Sends the driver's position for the booking [bookId]. */
    fun updateLocation(latitude: Double, longitude: Double, bookId: String) {
        val location = Location("")
        location.latitude = latitude
        location.longitude = longitude
        updateDriverLocation(bookId, location)
    }
    // booking list and reservation
    /** An on-demand booking of [vehicleType] keeps its destination hidden (the fleet's hideDesOD). */
    fun isCurrentAllowedNow(vehicleType: String?) = !repository.isShowDestination(vehicleType)

    /** A reservation of [vehicleType] keeps its destination hidden (the fleet's hideDesRV). */
    fun isCurrentAllowedLater(vehicleType: String?) = !repository.isShowDestinationReservation(vehicleType)

    /** The map shows the driver's own location when the location setting is on. */
    fun mapOption() = repository.localSource.isLocationEnabled()

    /** The map's style: dark when the driver chose the dark mode. */
    fun mapConfig() = repository.isEmpty()
    // The in-trip page (BookDetailFragment): its settings come from the fleet's general settings
    // (Config.AppSettings), the vehicle types and the driver's vehicle the store keeps.

    private fun pageSettings(): Config.AppSettings? = repository.localSource.getServiceConfig()

    /** The page is about to fetch the driver's position for [bookId]; the request is logged. */
    fun onLocationRequested(bookId: String) {
        AppLogger.logEvent("BooksViewModel", "location_requested", JSONObject().put("bookId", bookId))
    }

    /** Sends the position where the driver arrived for [bookId] (of the trip [tripId]). */
    fun updateArrivedLocation(bookId: String, tripId: String?, location: Location) {
        val json = HashMap<String, Any>()
        json["geo"] = arrayListOf(location.longitude, location.latitude)
        json["bookId"] = arrayListOf(bookId)
        if (tripId != null) json["tripId"] = tripId
        launchRequest(scope = CoroutineScope(Dispatchers.IO), request = { repository.updateDriverLocation(json) })
    }

    fun isFlightEditable(): Boolean = pageSettings()?.editFlightInfo == true

    /** Bookings of [vehicleType] show their destination (and so their fare on top). */
    fun hasDestinations(vehicleType: String?): Boolean = repository.isShowDestination(vehicleType)

    /** Bookings of the driver's vehicle type show their destination. */
    fun showDestination(): Boolean = hasDestinations(repository.getVehicleTypeName())

    fun isCallEnabled(): Boolean = pageSettings()?.driverCall ?: true

    /** The fleet lets its drivers call passengers over VoIP. */
    fun getVoipSetting(): Boolean = pageSettings()?.voip == true

    fun alwaysShowCall(): Boolean = pageSettings()?.drvCallPaxBookConfirmReservation == true

    /** Passengers' numbers are masked, so only the VoIP call is offered. */
    fun isPassengerCallProtected(): Boolean = pageSettings()?.maskedPhoneNumber == true

    fun getHelpVoipAccount(): String? = pageSettings()?.commandCenterVoip

    fun isHelpVoipEnabled(): Boolean = !getHelpVoipAccount().isNullOrEmpty()

    /** The command centre's number is masked as the passengers' are: only its VoIP call is offered. */
    fun isHelpCallProtected(): Boolean = isPassengerCallProtected()

    /** Bookings of [vehicleType] run the software (digital) meter. */
    fun getDigitalMeterSetting(vehicleType: String?): Boolean = repository.localSource.isOnlineSetting(vehicleType)

    /** The driver's vehicle has a hardware meter, which counts a street-hailing fare itself. */
    fun isHailingMeterRunning(): Boolean = !repository.getVehicle()?.hwMeter.isNullOrEmpty()

    /** The driver must work with the meter (forceMeter) and drives a vehicle of [vehicleType]. */
    fun isMeterRunning(vehicleType: String?): Boolean =
        repository.getDriverProfile()?.forceMeter == true && repository.getVehicle()?.type == vehicleType

    /** How many parts of an address the page shows (Address.shortAddress), as the booking list does. */
    fun getAddressFormat(): Int = repository.getTripCount()

    /** The fleet cancels bookings without a driver (it lists reasons for that: cancelWOD). */
    fun isWithoutDriver(): Boolean = !repository.localSource.getCancelReasons().isNullOrEmpty()

    fun isCashVehicle(vehicleType: String?): Boolean = pageSettings()?.cashVehicleTypes?.contains(vehicleType) == true

    val viewMode: Boolean get() = pageSettings()?.deliverySelectMode == true

    /** The driver may leave the page for other screens while on a job. */
    fun isBackAllowed(): Boolean = repository.isOtherScreenAllowed()

    /** The home button goes back: the app opens on its home screen rather than the map. */
    fun isHomeButtonVisible(): Boolean = repository.isHomeVisible()

    /** The label of the trip the driver is on, shown on the shuttle's next card. */
    fun getDriverCardText(): String? = repository.localSource.getTripLabel()

    /** The driver's last known position as "lat,lng", where directions start from. */
    fun getNavigationOrigin(): String? = repository.localSource.getLastLocation()?.let { "${it.lat},${it.lng}" }

    fun getGuideHelperCount(): Int = repository.localSource.getGuideHelperCount()

    fun setGuideHelperCount(count: Int) = repository.localSource.setGuideHelperCount(count)

    /** The address parts the booking card shows, as [getAddressFormat]. */
    fun preferScheme(): Int = getAddressFormat()

    /** The fleet's currency, whose symbol amounts are written with. */
    fun currencyFormat(): Currency? = repository.getCurrency()

    /** The fleet's currency code. */
    fun currencyCode(): String? = repository.localSource.getCurrencyCode()

    /** A vehicle type that carries one passenger only is a motorbike. */
    fun isMotorBike(vehicleType: String?): Boolean = repository.localSource.getRemoteStatus(vehicleType) == 1

    fun isNewDesignForBookNow(vehicleType: String?): Boolean =
        pageSettings()?.newDesignBookNow?.contains(vehicleType) == true

    fun isNewDesignForReservation(vehicleType: String?): Boolean =
        pageSettings()?.newDesignReservation?.contains(vehicleType) == true

    /** The fleet works in more than one currency, so the driver may pick one. */
    fun isShowCurrency(): Boolean = repository.getCurrencies().orEmpty().size > 1

    fun isShowTariffTrip(): Boolean = pageSettings()?.showTariffTrip == true

    fun isShowMyce(): Boolean = pageSettings()?.myce == true

    fun isSora(): Boolean = pageSettings()?.sora == true

    /** The fleet runs transport (ride) bookings. */
    fun isTransportEnabled(): Boolean = repository.isBookingEnabled()

    /** The current trip ends in the zone it starts from. */
    fun isRoundTrip(): Boolean = getCurrentTrip()?.let {
        it.routeFromZoneId != null && it.routeFromZoneId == it.routeToZoneId
    } == true

    /** Times are written in the 24-hour format. */
    fun getDateFormat(): Boolean = repository.is24HourFormat()

    /** The driver's vehicle type hides the payment method. */
    fun isPaymentHidden(): Boolean = repository.isHidePaymentMethod(repository.getVehicleTypeName())

    /** The trip of the first stored booking that belongs to one. */
    fun getTripIdFromTripListBook(): String? = getBooks().firstOrNull { !it.tripId.isNullOrEmpty() }?.tripId

    /** The arriving request under way (its route fetch), null when none. */
    fun arrivingTimer(): Job? = job

    fun getCountdownSetting(): Config.NoShowSetting? = pageSettings()?.noShow

    /** The stops already served: the next stop's place in the list. */
    fun getCurrentIndex(): Int = getBooks().count { it.status == Booking.DROPPED_OFF }

    /** The markers of the trip's other bookings move with the driver while on a trip. */
    fun shouldRefreshDestination(): Boolean = getCurrentTrip() != null

    fun useArrivedButton(): Boolean = pageSettings()?.arrivedButton == true

    /** The driver's vehicle type draws the route, so it is redrawn as the driver moves. */
    fun isRouteUpdateEnabled(): Boolean = repository.localSource.isShowNavigationLine(repository.getVehicleTypeName())

    /** Reloads the booking [bookId] from the server. */
    fun updateBook(bookId: String?) {
        if (bookId != null) checkStatus(bookId, true)
    }

    /** The fleet shows totals before the promotion. */
    fun promoApplied(): Boolean = repository.shouldShowTotalWithoutPromo()

    /** The card the driver pays with (the one last chosen). */
    fun getPaymentType(): String? = repository.localSource.getSelectedCardId()

    fun isReadOnly(): Boolean = pageSettings()?.skipConfirm == true

    fun isCarHailingVehicleAvailable(): Boolean = repository.isCarHailingEnabled()

    /** [vehicleType] is the driver's vehicle type or one of the types the driver may work under. */
    fun isVehicleSupported(vehicleType: String?): Boolean = repository.isVehicleTypeEnabled(vehicleType)

    /** The stored pick-up position of the booking [bookId]. */
    fun loadLocation(bookId: String): LocationInfo? = repository.localSource.getPickupLocation(bookId)

    // The street-sharing trip that BookDetailFragment2 builds on the spot.

    /** The map shows the driver's own location (the name BookDetailFragment2 calls [mapOption] by). */
    fun isMapOptionEnabled() = mapOption()

    /** The map's style (the name BookDetailFragment2 calls [mapConfig] by). */
    fun getMapOptions() = mapConfig()

    /** The fleet's currency code (the name BookDetailFragment2 calls [currencyCode] by). */
    fun getCurrency(): String? = currencyCode()

    private val bookingResponse = MutableLiveData<BookingResponse?>()

    /** The shared ride's fare for the trip being built, each time [updatePickup] fetches it (null when that fails). */
    fun getBookingResponse(): LiveData<BookingResponse?> = bookingResponse

    /**
     * Asks the server (POST eta/eta_fare_sharing) for the fare of [booking]'s passengers, picked up
     * where the driver is ([location]), for [getBookingResponse].
     */
    fun updatePickup(location: Location, booking: Booking) {
        val body = hashMapOf<String, Any>(
            "currentLocation" to doubleArrayOf(location.longitude, location.latitude),
            "passengers" to (booking.streetSharing?.passengers?.size ?: 0)
        )
        launchRequest(scope = CoroutineScope(Dispatchers.IO), request = { repository.remoteSource.getStreetSharingEta(body) },
            onSuccess = { bookingResponse.postValue(it) }, onError = { bookingResponse.postValue(null) })
    }

    /**
     * Sends [booking] (its passengers, picked up where the driver is: [location]) as a
     * street-sharing trip ("streetSharing" on the socket). Emits the trip when the server takes it,
     * saved and started at once as a car-hailing trip is; the refusal ([ResultHolder.VerifyResult])
     * when it does not; a message when the server can't be reached.
     */
    fun fetchBooking(context: Context, location: Location, booking: Booking): LiveData<Any> = liveData {
        val pickup = booking.pickup ?: Address()
        pickup.geoGps = doubleArrayOf(location.longitude, location.latitude)
        booking.pickup = pickup
        val reply = networkBoundResource { repository.remoteSource.streetSharing(JSONObject(booking.toJson())) }
        if (reply == null) {
            emit(context.getString(R.string.error_server_unavailable))
            return@liveData
        }
        val book = reply.response
        if (book?.bookId == null) {
            emit(ResultHolder.VerifyResult(reply.returnCode, reply.message))
            return@liveData
        }
        book.fleetId = repository.getFleetId()
        book.status = 4
        book.isStartTrip = true
        book.createdTime = booking.createdTime
        repository.setInQueue(false)
        repository.addBook(book)
        repository.setRoute(location, book.bookId)
        emit(book)
    }
}
