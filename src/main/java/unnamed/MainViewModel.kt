/*
 * Backs the driver's home screen and its pages: it holds the screen's observable state in
 * BookingLiveData fields, and most of its other members hand values straight through to
 * `repository`. Actions that give an answer are `liveData` builders. They call `apiCall`, drive
 * the base class's `showLoading`, `hideLoading` and `showError`, and emit a result once. Actions
 * that need no answer go through `launchApi`, either in `viewModelScope` or in a fresh IO scope
 * that outlives the view model. Some state is shared between calls. `countries` feeds
 * `filterCountries`, `bookSelections` remembers the chosen bookings, and `getBanners` records the
 * screen it was called for. `onAttach` must run before any `open*` method, because those start
 * activities from the context it keeps.
 */
package unnamed

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.media.RingtoneManager

import androidx.core.app.NotificationCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.liveData
import com.google.gson.Gson
import androidx.lifecycle.viewModelScope

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.VisibleRegion
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.qupworld.lib.library.Country
import com.ralvalix.driver.ui.banking_info.BankingInfoActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.ui.documents.DocumentsActivity
import com.ralvalix.driver.ui.emergency.EmergencyActivity
import com.ralvalix.driver.ui.main.more.about.AboutActivity
import com.ralvalix.driver.ui.main.more.profile.ProfileActivity
import com.ralvalix.driver.ui.main.more.setting.SettingActivity
import com.ralvalix.driver.ui.notification.NotificationActivity
import com.ralvalix.driver.ui.referral.ReferralActivity
import com.ralvalix.driver.ui.wallets.ListWalletsActivity

import global.taas.wez.driver.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Main view model - handles main screen logic
 */
class MainViewModel @Inject constructor() : BaseViewModel() {
    /**
     * Carries the dialog code, 1 to 10, written by the `show*Dialog` methods.
     */
    private val pageEvent = BookingLiveData<Int>()

    /**
     * Set to 1 by `refreshQueue` so the queue view reloads.
     */
    private val queueRefreshEvent = BookingLiveData<Int>()

    /**
     * The page of bookings and intercity trips built by `buildBookingPage`, or cleared when the
     * server load fails.
     */
    private val bookings = BookingLiveData<ConfirmedResponse>()

    /**
     * Filled only on a successful banner request from `getBanners`.
     */
    private val banners = BookingLiveData<List<Banner>>()

    /**
     * Holds the passenger heat-map result posted by `getPaxLocation`, or is cleared on its error.
     */
    private val paxLocation = BookingLiveData<PaxLocationResponse>()

    /**
     * Written by `checkIntercityInMain`; `intercityListCheck` below is written by
     * `checkIntercityInList`.
     */
    private val intercityMainCheck = BookingLiveData<IntercityCheckResponse>()

    private val intercityListCheck = BookingLiveData<IntercityCheckResponse>()

    /**
     * `scheduledCheck` and `requestedCheck` are either true or cleared, never set false.
     */
    private val scheduledCheck = BookingLiveData<Boolean>()

    private val requestedCheck = BookingLiveData<Boolean>()

    /**
     * Set true directly, or through the requested and scheduled setters; cleared when set off.
     */
    private val onlineStatus = BookingLiveData<Boolean>()

    private val alertEvent = BookingLiveData<Boolean>()

    private val scheduleEvent = BookingLiveData<Boolean>()

    private val refreshEvent = BookingLiveData<Boolean>()

    /**
     * The marketplace filter the list screen last applied, kept here so it survives the screen.
     */
    private val filterSetting = BookingLiveData<FilterSetting>()

    /**
     * Passed to the repository so it can build the country entries with their dialing codes.
     */
    private val phoneNumberUtil = PhoneNumberUtil.getInstance()

    /**
     * The full country list, which `filterCountries` searches; it is replaced only on the main
     * thread in `loadCountries`.
     */
    private val countries = arrayListOf<Country>()

    /**
     * What the country picker shows: the whole list after loading, or the matches after a search.
     */
    private val filteredCountries = BookingLiveData<List<Country>>()

    /**
     * Its ISO code becomes the `country` of the phone sent with a car-hailing booking.
     */
    private val selectedCountry = BookingLiveData<Country>()

    /**
     * Holds only ids marked selected, because `setBookSelected` removes an id as soon as it is
     * deselected.
     */
    private val bookSelections = HashMap<String, Boolean>()

    /**
     * The screen the last `getBanners` call was made for, whether or not a request followed.
     */
    private var bannerApplyTo: Banner.ApplyTo? = null

    /** Kept by onAttach: the More page's entries start their screens from it. */
    private lateinit var appContext: Context

    /**
     * Each `show*Dialog` method writes its own code, from 1 for home up to 10 for support, and the
     * screen observing `getPageEvent` picks the dialog by that number. New codes must match on
     * both sides.
     */
    fun showHomeDialog() {
        pageEvent.value = 1
    }

    fun showLoadingDialog() {
        pageEvent.value = 2
    }

    fun showRatingDialog() {
        pageEvent.value = 3
    }

    fun showErrorDialog() {
        pageEvent.value = 4
    }

    fun showPromoDialog() {
        pageEvent.value = 5
    }

    fun showBookingDialog() {
        pageEvent.value = 6
    }

    fun showNewDialog() {
        pageEvent.value = 7
    }

    fun showRetryDialog() {
        pageEvent.value = 8
    }

    fun showCancelDialog() {
        pageEvent.value = 9
    }

    fun showSupportDialog() {
        pageEvent.value = 10
    }

    /**
     * The alert, schedule and refresh signals below only ever carry true; observers react to the
     * value being set.
     */
    fun showAlert() {
        alertEvent.value = true
    }

    fun requestSchedule() {
        scheduleEvent.value = true
    }

    fun requestRefresh() {
        refreshEvent.value = true
    }

    fun refreshQueue() {
        queueRefreshEvent.value = 1
    }

    /**
     * Change driver status
     */
    fun changeStatus(checked: Boolean, mins: Int): LiveData<Int> = liveData {
        // The loading indicator covers only the status request, not the local saves that follow
        // it.
        showLoading()
        val result = apiCall {
            ChangeStatusRequest(checked, this@MainViewModel, mins)()
        }
        hideLoading()
        // The request result picks the code that is emitted. Result 1 saves the status and emits 1
        // when going online or 2 when going offline. Result 2 emits 3 and result 3 emits 5. Any
        // other non-null result emits 4. A null result only shows the error and emits nothing. For
        // example, switching off with result 1 emits 2.
        if (result == 1) {
            val status = if (checked) 1 else 2

            // Going offline drops the driver's queue place, unless the keep-queue setting says to
            // hold it.
            if (status == 2 && !repository.isKeepQueue()) {
                repository.setInQueue(false)
            }

            repository.saveDriverStatus(status)
            repository.setOnline(checked, 0)
            emit(status)
        } else if (result == 2) {
            emit(3)
        } else if (result == 3) {
            emit(5)
        } else if (result == null) {
            showError()
        } else {
            emit(4)
        }
    }

    /**
     * True publishes the online flag; false clears it instead of storing false.
     */
    fun setOnlineStatus(status: Boolean) {
        if (status) {
            onlineStatus.value = true
        } else {
            onlineStatus.clear()
        }
    }

    /**
     * A requested trip also marks the driver online. Turning it off clears only the requested
     * flag, so the online flag stays as it was.
     */
    fun setRequestedState(status: Boolean) {
        if (status) {
            requestedCheck.value = true
            setOnlineStatus(true)
        } else {
            requestedCheck.clear()
        }
    }

    /**
     * Same rule as the requested state: true also sets online, and false leaves online untouched.
     */
    fun setScheduledState(status: Boolean) {
        if (status) {
            scheduledCheck.value = true
            setOnlineStatus(true)
        } else {
            scheduledCheck.clear()
        }
    }

    fun setRange(range: Int) {
        repository.saveQueueRange(range)
    }

    /**
     * Builds the country list used by the phone input
     */
    fun loadCountries(context: Context) {
        // Runs on its own IO scope rather than viewModelScope, so it is not cancelled when the
        // view model is cleared; the list is loaded in the background, then replaced in full and
        // published on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            // The list is built off the main thread and only handed to the main thread once
            // complete.
            val list = repository.getCountries(context, phoneNumberUtil)
            withContext(Dispatchers.Main) {
                countries.clear()
                countries.addAll(list)
                // Resets any earlier search, so the picker shows every country until
                // `filterCountries` runs again.
                filteredCountries.value = countries
            }
        }
    }

    /**
     * With a country already chosen, it is written back into `selectedCountry` so observers get it
     * again. Otherwise the country list is loaded, and no country is chosen here.
     */
    fun loadSelectedCountry(context: Context) {
        if (selectedCountry.value != null) {
            val country = selectedCountry.value
            if (country != null) {
                getSelectedCountry().value = country
            }
            return
        }
        loadCountries(context)
    }

    fun setSelectedCountry(country: Country) {
        selectedCountry.value = country
    }

    /**
     * Filters the countries by name or dialing code
     */
    fun filterCountries(newText: String) {
        // Matching is a case-blind substring test on the name or the dialing code, with both sides
        // uppercased in `Locale.US`. An empty text keeps every country, because every string
        // contains the empty string. Both fields are asserted non-null.
        filteredCountries.value = countries.filter {
            it.mName!!.uppercase(Locale.US).contains(newText.uppercase(Locale.US)) ||
                it.mCountryCodeStr!!.uppercase(Locale.US).contains(newText.uppercase(Locale.US))
        }
    }

    /**
     * Fetch wallet balance
     */
    fun getWalletBalance(): LiveData<WalletBalanceResponse?> = liveData {
        // The zone id is preferred; the ISO code of the first stored currency is used only when
        // there is no zone.
        val zoneId = repository.getZoneId()
        val currencyISO = repository.getCurrencies()?.get(0)?.iso
        showLoading()
        val body = HashMap<String, Any>()
        if (!zoneId.isNullOrEmpty()) {
            body["zoneId"] = zoneId
        } else if (!currencyISO.isNullOrEmpty()) {
            body["currencyISO"] = currencyISO
        } else {
            showError()
        }
        val balance = apiCall {
            GetWalletBalanceRequest(this@MainViewModel, body)()
        }
        // The result is emitted even when it is null, and loading is hidden after the emit.
        emit(balance)
        hideLoading()
    }

    /**
     * Fetch today's earning in the driver's currency
     */
    fun getEarning(): LiveData<EarningResponse?> = liveData {
        // The driver's chosen currency comes first, then the first one from `getCurrencies`.
        // Without an ISO code, null is emitted and no request is made.
        val currency = getSelectedCurrency() ?: getCurrencies()?.firstOrNull()
        val currencyISO = currency?.iso
        if (currencyISO.isNullOrEmpty()) {
            emit(null)
            return@liveData
        }
        // The locale given to `Calendar` does not change its time zone, so the time sent is the
        // device's local time in the `yyyy-MM-dd HH:mm:ss` pattern.
        val calendar = Calendar.getInstance(Locale("vi", "VN"))
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.time)
        val fleetInfo = repository.getOptions()
        // A missing fleet or user id is sent as an empty string rather than left out.
        val params = RequestParams.earning(fleetInfo["fleetId"] ?: "", time, fleetInfo["userId"] ?: "", currencyISO)
        val earning = apiCall {
            repository.getEarning(params)
        }
        // When the server returns an earning without a currency, it gets the ISO code that was
        // asked for, so the screen can still format it.
        if (earning?.currencyISO.isNullOrEmpty() && earning != null) {
            earning.currencyISO = currencyISO
        }
        emit(earning)
    }

    /**
     * With the inbox switched off, null is emitted and the server is not asked.
     */
    fun getInboxUnread(): LiveData<InboxUnreadResponse?> = liveData {
        if (!repository.isInboxEnabled()) {
            emit(null)
            return@liveData
        }

        val fleetInfo = repository.getOptions()
        val json = HashMap<String, Any>()
        json["fleetId"] = fleetInfo["fleetId"] ?: ""

        val criteria = HashMap<String, Any>()
        criteria["userId"] = fleetInfo["userId"] ?: ""

        json["criteria"] = criteria

        val unread = apiCall {
            repository.getInboxUnread(json)
        }

        // A failed request emits nothing, so the badge keeps its last value. A success also stores
        // the count for `getUnreadCount`.
        if (unread != null) {
            repository.setUnreadCount(unread.unread)
            emit(unread)
        }
    }

    /**
     * Create booking (car-hailing)
     */
    private suspend fun createBooking(
            observer: LiveDataScope<Any>,
            context: Context,
            pickup: Address?,
            location: Location,
            phone: String) {

        val booking = Booking()
        // The coordinates go longitude first, the same order as every `geo` array built in this
        // class.
        pickup?.geoGps = doubleArrayOf(location.longitude, location.latitude)
        booking.pickup = pickup

        val params = JSONObject(booking.toJson())

        // Everything except digits is stripped; for example `+84 90-123` becomes `8490123`. An
        // empty result sends no phone at all.
        val onlyNumbersPhone = phone.replace("[^0-9]".toRegex(), "")
        if (onlyNumbersPhone.isNotEmpty()) {
            // With no country selected the ISO code is null, and `JSONObject.put` with a null
            // value leaves the `country` key out.
            val selectedCountryISO = getSelectedCountry().value?.mCountryISO

            val phoneNumber = JSONObject()
            phoneNumber.put("country", selectedCountryISO)
            phoneNumber.put("number", onlyNumbersPhone)
            params.put("phone", phoneNumber)
        }
        val response = apiCall {
            repository.cabHailing(params)
        }
        // On a null response the error is shown and nothing is emitted; loading is hidden only
        // once a response arrives.
        if (response == null) {
            showError()
            return
        }
        hideLoading()

        // Success emits the booking object itself, while every other code emits a message string.
        // The observer of this `LiveData<Any>` tells the cases apart by type.
        when (response.code) {
            -1 -> {
                observer.emit(context.getString(R.string.error_car_hailing_off))
            }
            1 -> {
                // The response becomes the local record of a started trip: status 4, marked
                // started, and tagged with the car-hailing source and the creation time.
                response.fleetId = repository.getFleetId()
                response.status = 4
                response.isStartTrip = true
                response.bookFrom = "Car-hailing"
                response.createdTime = DateUtils.formatDate(Date())

                // Starting a street pickup takes the driver out of the queue, stores the booking,
                // and begins its route from the current location.
                repository.setInQueue(false)
                repository.addBook(response)
                repository.setRoute(location, response.bookId)

                observer.emit(response)
            }
            2 -> {
                observer.emit(context.getString(R.string.error_car_hailing_not_available))
            }
            3 -> {
                observer.emit(context.getString(R.string.error_car_hailing_out_zone))
            }
            4 -> {
                observer.emit(context.getString(R.string.error_phone_number_invalid))
            }
            5 -> {
                // The message carries the deposit fare in the zone's currency; it is null when the
                // response has no balance.
                val fare = response.driverBalance?.driverDeposit?.getFare(response.driverBalance?.zoneCurrencyISO)
                observer.emit(context.getString(R.string.low_wallet_not_start_job, fare))
            }
            else -> {
                observer.emit(context.getString(R.string.error_server_unavailable))
            }
        }
    }

    /**
     * Turns a failed address lookup into a message
     */
    private suspend fun onAddressError(observer: LiveDataScope<Any>, result: SearchResult, context: Context) {
        // Only MapError carries a code; any other failed result, or a code outside 1 to 3,
        // emits nothing.
        if (result is MapError) {
            when (result.code) {
                1 -> {
                    // The map service is reset and switched before the message, so the next lookup
                    // goes through another service.
                    setMapService(null)
                    switchMapService()
                    observer.emit(context.getString(R.string.error_server_unavailable))
                }
                2 -> {
                    // An error text containing that code shows the no-result message. Any other
                    // error shows the location message followed by the raw error in parentheses.
                    val message = if (result.error.contains("2001")) {
                        context.getString(R.string.error_google_no_result)
                    } else {
                        context.getString(R.string.error_google_location) + "(" + result.error + ")"
                    }
                    observer.emit(message)
                }
                3 -> {
                    observer.emit(context.getString(R.string.error_server_unavailable) + "(1)")
                }
            }
        }
    }

    /**
     * Get car-hailing address
     */
    fun getAddressToCarHailing(
            context: Context,
            location: Location,
            phone: String): LiveData<Any> = liveData<Any> {
        // Loading started here is hidden either on the error branch below or in `createBooking`
        // once the server answers.
        showLoading()
        HashMap<String, String>().put("origin", location.latitude.toString() + "," + location.longitude)
        val service = mapService(context)
        // The lookup takes a `lat,lng` string, for example `10.5,106.7`.
        val result = service.reverseGeocode(location.latitude.toString() + "," + location.longitude)

        if (result is SearchDetailResult) {
            // The resolved address becomes the pickup, and its coordinates are overwritten with
            // the GPS fix.
            createBooking(this, context, result.searchDetail, location, phone)
        } else {
            hideLoading()
            onAddressError(this, result, context)
        }
    }

    /**
     * A signed-out driver gets null without any request.
     */
    fun checkBalance(location: LatLng, showError: Boolean): LiveData<DriverBalance?> = liveData {
        if (!isLoggedIn()) {
            emit(null)
            return@liveData
        }

        // With the balance check switched off, a balance whose `code` is true is emitted, so
        // callers proceed as though the check passed.
        if (!repository.isBalanceCheckEnabled()) {
            val balance = DriverBalance().apply {
                code = true
            }
            emit(balance)
            return@liveData
        }

        val json = JSONObject()
        val geo = JSONArray()
        geo.put(location.longitude)
        geo.put(location.latitude)
        json.put("geo", geo)

        // The `showError` flag is passed on to the request, which decides whether a failure is
        // shown.
        val balance = apiCall {
            CheckBalanceRequest(this@MainViewModel, json, showError)()
        }

        emit(balance)
    }

    /**
     * Market place setting
     */
    fun getSettingMarketplace(location: Location): LiveData<MarketplaceSettings> = liveData {
        showLoading()
        // A driver without a vehicle sends an empty vehicle type.
        val vehicleType = repository.getVehicle()?.type ?: ""
        val params = RequestParams.marketplaceSetting(vehicleType, location)
        val setting = apiCall {
            GetSettingMarketplaceRequest(this@MainViewModel, params)()
        }

        if (setting == null) {
            showError()
        } else {
            // Every zone in the reply is flagged as current before the setting is emitted.
            setting.zones?.value?.forEach {
                it.isCurrentZone = true
            }
            emit(setting)
            hideLoading()
        }
    }

    fun getListBooking(
            location: Location,
            time: Pair<String, String>,
            zones: List<String>,
            mCurrentSetting: FilterSetting) = liveData {
        // The three list calls below emit whatever `apiCall` returns, null included, and show no
        // error themselves.
        val result = apiCall {
            repository.getListBooking(time, mCurrentSetting, location, zones)
        }
        emit(result)
    }

    /**
     * Fetch zones near by current location
     */
    fun getNearbyZones(location: Location) = liveData {
        val result = apiCall {
            repository.getNearbyZones(location)
        }
        emit(result)
    }

    fun acceptBooking(book: Booking, location: Location, services: List<String>?) = liveData {
        val result = apiCall {
            repository.acceptBooking(book, location, services)
        }
        emit(result)
    }

    /** Cancels the intercity trip on the server (and, once it is cancelled, here); nothing comes when the server can't be asked. */
    fun cancelTrip(tripId: String): LiveData<CancelTripResponse> = liveData {
        val result = this
        // Adapts the flow's collector to this `liveData` scope, so each value the flow emits
        // reaches the observers.
        CancelTripIntercityFlow(tripId, this@MainViewModel)(object : kotlinx.coroutines.flow.FlowCollector<CancelTripResponse> {
            override suspend fun emit(value: CancelTripResponse) = result.emit(value)
        })
    }

    /** The driver cancels the booking [bookId]; [pricingType] goes with it (1 for a delivery job). */
    fun submitTripProgress(bookId: String, pricingType: Int) {
        val body = JSONObject().put("bookId", bookId).put("pricingType", pricingType)
        // No callbacks are passed, so the result of the cancel request is not acted on here.
        launchApi(viewModelScope, { repository.bookAction(Booking.B_CANCELED, body) })
    }

    /** The trips changed on the server while the screen was away: the list loads them again. */
    fun shouldRefresh() = repository.isSyncing()

    /**
     * Emits the raw confirm result, null included.
     */
    fun confirmBooking(bookId: String) = liveData {
        val result = apiCall {
            repository.confirmBooking(bookId)
        }
        emit(result)
    }

    /**
     * Success stores the check and sets the requested and scheduled flags from it, which also
     * marks the driver online when either is true. An error clears all three.
     */
    fun checkIntercityInMain() {
        launchApi(viewModelScope, {
            repository.checkIntercity()
        }, onSuccess = {
            getIntercityMainCheck().value = it
            setRequestedState(it.checkRequested == true)
            setScheduledState(it.checkScheduled == true)
        }, onError = {
            getIntercityMainCheck().clear()
            setRequestedState(false)
            setScheduledState(false)
        })
    }

    /**
     * Only the list check is touched, so the main screen's flags are left alone.
     */
    fun checkIntercityInList() {
        launchApi(viewModelScope, {
            repository.checkIntercityInList()
        }, onSuccess = {
            getIntercityListCheck().value = it
        }, onError = {
            getIntercityListCheck().clear()
        })
    }

    /**
     * Reports the other ride apps installed on the device
     */
    fun checkOtherApps(activity: Activity) {
        // Each installed app adds one identifier to `appId`; with none installed, an empty list is
        // sent.
        val queries = HashMap<String, Any>()
        val apps = ArrayList<String>()
        if (AppChecker.isMyCarInstalled(activity)) {
            apps.add("mycar")
        }
        if (AppChecker.isGrabInstalled(activity)) {
            apps.add("grab")
        }
        if (AppChecker.isJomRidesInstalled(activity)) {
            apps.add("jomrides")
        }
        if (AppChecker.isMulaInstalled(activity)) {
            apps.add("mula")
        }
        if (AppChecker.isMyGoInstalled(activity)) {
            apps.add("mygo")
        }
        if (AppChecker.isSaferInstalled(activity)) {
            apps.add("safer")
        }
        if (AppChecker.isInDriverInstalled(activity)) {
            apps.add("indriver")
        }
        queries["appId"] = apps
        // Sent in a fresh IO scope, so the report is not cancelled when the view model is cleared,
        // and its result is ignored.
        launchApi(CoroutineScope(Dispatchers.IO), {
            repository.otherApps(queries)
        })
    }

    fun isLocationBlocked() = !repository.isLocationServiceOn(false)

    fun setAddons(addls: ArrayList<ServiceItem>) = repository.updateServicesList(addls)

    /**
     * Builds the page from the local cache only. An empty list is left at the `ConfirmedResponse`
     * default rather than set to an empty list.
     */
    private fun buildBookingPage(skip: Int, limit: Int): ConfirmedResponse {
        val books = repository.getBookReservations(skip, limit)
        val itinerary = repository.getIntercityTrips(skip, limit)

        val page = ConfirmedResponse().apply {
            if (books.isNotEmpty()) {
                bookReservation = books
            }
            if (itinerary.isNotEmpty()) {
                intercityTrip = itinerary
            }
        }

        return page
    }

    /**
     * Load booking list, from the local cache or from the server
     */
    fun getBooking(limit: Int, skip: Int, fromServer: Boolean) {
        // The cache path publishes synchronously and makes no request.
        if (!fromServer) {
            bookings.value = buildBookingPage(skip, limit)
            return
        }
        val json = RequestParams.booking(limit, skip, isBookingAllowed())

        // The third block replaces the cache with the server's reservations and trips, and the
        // second rebuilds the page from that cache. The page shows server data only once the
        // saving block has run. The last block empties the page on failure.
        launchApiAndSave(viewModelScope, {
            repository.getMyTrips(json)
        }, {
            getBookings().value = buildBookingPage(skip, limit)
        }, {
            repository.clearBookings()
            val bookReservation = it.bookReservation
            if (!bookReservation.isNullOrEmpty()) {
                repository.saveBookReservations(bookReservation, null)
            }
            val intercityTrip = it.intercityTrip
            if (!intercityTrip.isNullOrEmpty()) {
                repository.setTrips(intercityTrip)
            }
        }, {
            getBookings().clear()
        })
    }

    /**
     * The counts and settings below are read straight from the repository on every call.
     */
    fun getQueueCount() = repository.getQueueCount()

    fun getPendingCount() = repository.getPendingCount()

    fun getRangeInfo() = repository.getRangeInfo()

    fun getQueueLimit() = repository.getQueueLimit()

    fun getActiveCount() = repository.getActiveCount()

    fun getVersionName() = repository.getVersionName()

    fun getZoneName() = repository.getZoneName()

    /**
     * These getters hand out the mutable live data itself, so callers can observe it and also set
     * it, as `checkIntercityInMain` does.
     */
    fun getPageEvent() = pageEvent

    fun getQueueRefreshEvent() = queueRefreshEvent

    fun getAlertEvent() = alertEvent

    fun getRefreshEvent() = refreshEvent

    fun getScheduleEvent() = scheduleEvent

    fun getBannerList() = banners

    fun getBookings() = bookings

    fun getPaxLocationResult() = paxLocation

    fun getAddons() = repository.getServicesList()

    fun getServices() = repository.getServiceList()

    fun setServices(services: ArrayList<ServiceItem>) = repository.setServices(services)

    fun getPollInterval() = repository.getPollInterval()

    fun getOnlineStatus() = onlineStatus

    fun getScheduledCheck() = scheduledCheck

    fun getRequestedCheck() = requestedCheck

    fun getActiveCarCount() = repository.getActiveCarCount()

    fun getIntercityMainCheck() = intercityMainCheck

    fun getIntercityListCheck() = intercityListCheck

    fun getSelectedCountry() = selectedCountry

    fun getFilteredCountries() = filteredCountries

    fun getFilterSetting() = filterSetting

    fun setFilterSetting(currentFilter: FilterSetting) {
        filterSetting.value = currentFilter
    }

    fun getBannerApplyTo() = bannerApplyTo

    fun getServiceSetting() = repository.getServiceSetting()

    fun saveServiceSetting(setting: ServiceSetting) = repository.saveServiceSetting(setting)

    /**
     * The repository's booking is used first, then the locally stored reservation with the same
     * id.
     */
    fun getBook(bookId: String) = repository.getBook(bookId) ?: repository.localSource.getBookReservation(bookId)

    fun getBooksById(id: String): List<Booking> = repository.getBooksForTrip(id).orEmpty()

    fun getBookList() = repository.getBooks()

    /**
     * The id is asserted non-null; a null result from the repository becomes an empty list.
     */
    fun getIntercityBooks(id: String?, status: IntercityTrip.Status): List<Booking> =
        repository.getTripBooks(id!!, status).orEmpty()

    fun removeBook(bookId: String) = repository.removeBook(bookId)

    fun setZones(zones: ArrayList<String>) = repository.setZones(zones)

    fun getZones() = repository.getZones()

    /**
     * Selecting stores true; deselecting removes the entry. With the default argument, a call
     * deselects.
     */
    fun setBookSelected(bookId: String, selected: Boolean = false) {
        bookSelections[bookId] = selected
        if (!selected) {
            bookSelections.remove(bookId)
        }
    }

    /**
     * An id that was never selected reads as not selected.
     */
    fun isBookSelected(bookId: String) = bookSelections[bookId] == true

    /**
     * Each of these flags is one repository call, and none is cached here.
     */
    fun isHomeVisible() = repository.isHomeVisible()
    fun isDriverInTrip() = repository.isDriverInTrip()
    fun isDriverVerified() = repository.isDriverVerified()
    fun isCompleteProfile() = repository.isCompleteProfile()
    /** The fleet's drivers see the marketplace: the Trips page shows its nearby tab. */
    fun isPolicyAccepted() = repository.localSource.isRemoteEnabled()
    fun isWaitingForRide() = repository.isWaitingForRide()
    fun isTripRequested() = repository.isTripRequested()
    fun isSchedulePending() = repository.isSchedulePending()
    fun isConfirmPending() = repository.isConfirmPending()
    fun isCarHailingEnabled() = repository.isCarHailingEnabled()
    fun isDriverLevelEnabled() = repository.isDriverLevelEnabled()
    fun isWalletEnabled() = repository.isWalletEnabled()
    fun isBalanceCheckEnabled() = repository.isBalanceCheckEnabled()
    fun isMapEnabled() = repository.isMapEnabled()
    fun isFareShown() = repository.isFareShown()
    fun isHistoryEnabled() = repository.isHistoryEnabled()
    fun isAutoAssign() = repository.isAutoAssign()
    fun isAutoAccept() = repository.isAutoAccept()
    fun isRoutePlanned() = repository.isRoutePlanned()
    fun isPromoActive() = repository.isPromoActive()
    fun isShareEnabled() = repository.isShareEnabled()
    fun isAppOpen() = repository.isAppOpen()
    fun isScheduleEnabled() = repository.isScheduleEnabled()
    fun isRecordsVisible() = repository.isRecordsVisible()
    fun isWalletSupported() = repository.isWalletSupported()
    fun isSpecial() = repository.isSpecial()
    fun isQueue() = repository.isQueue()
    fun isQueueActive() = repository.isQueueActive()
    fun isKeepQueue() = repository.isKeepQueue()
    fun isInfoGpsNotEnough() = repository.isInfoGpsNotEnough()
    fun isLoggedIn() = repository.isLoggedIn()
    fun isOnline() = repository.isOnline()
    fun isTripRunning() = repository.isTripRunning()
    fun isSessionValid() = repository.isSessionValid()
    fun isIndependentRequest() = repository.isIndependentRequest()
    fun isIndependentSchedule() = repository.isIndependentSchedule()
    fun isZoneEnabled(zoneId: String?) = repository.isZoneEnabled(zoneId)
    fun hasBook(bookId: String?) = repository.hasBook(bookId)

    /**
     * Checks that depend on the current vehicle type
     */
    fun isVehicleAllowed() = repository.isVehicleAllowed(getVehicleTypeName())
    fun isVehicleApproved() = repository.isVehicleApproved(getVehicleTypeName())
    fun isCarHailingLogged() = repository.isCarHailingLogged(getVehicleTypeName())
    /** The vehicle type takes parcels (its delivery flag): the marketplace filter offers the parcel service. */
    fun isTaxiAvailable() = repository.isParcelSupported(getVehicleTypeName())
    fun isEarningsLocked() = repository.isEarningsLocked(getVehicleTypeName())
    fun isVehicleTypeSupport() = repository.isVehicleTypeSupport(getVehicleTypeName())

    /**
     * Bookings are allowed only when the fleet enables them and the current vehicle type supports
     * them.
     */
    fun isBookingAllowed(): Boolean {
        val bookingEnabled = repository.isBookingEnabled()
        val supported = repository.isBookingSupported(getVehicleTypeName())
        return bookingEnabled && supported
    }

    /**
     * The queue counts as enabled only when both the queue setting and the queue route setting are
     * on.
     */
    fun isQueueEnabled() = repository.isQueueEnabled() && repository.isQueueRouteEnabled()

    /** The driver holds a place in a queue. */
    fun isInQueue() = repository.isQueued()

    fun getQueueInfo(): QueueInfo? = repository.getStatusLog()

    /** The server put the driver in [queueId] at [position]. */
    fun setQueueJoined(queueId: String?, position: String?) =
        repository.setQueueJoined(true, queueId, position?.toIntOrNull())

    /** The server took the driver out of the queue. */
    fun setQueueLeft() = repository.setInQueue(false)

    fun getLevel() = repository.getLevel()
    /**
     * A missing user id is returned as an empty string.
     */
    fun getUserId() = repository.getUserId() ?: ""
    fun getDriverCode() = repository.getDriverCode()
    fun getDriverName() = repository.getDriverName()
    fun getDriverPhone() = repository.getDriverPhone()
    fun getDriverAvatar() = repository.getDriverAvatar()
    fun getCompanyName() = repository.getCompanyName()
    fun getVehicleId() = repository.getVehicleId()
    fun getMaxCars() = repository.getMaxCars()
    fun getTripCount() = repository.getTripCount()

    /** The fleet's name for a service ("transport", "food", "intercity", ...), or null for the app's own word. */
    fun getServiceLabel(type: String): String? = repository.getServicesList()?.firstOrNull { it.type == type }?.name

    /** The vehicle type is one of those the fleet sent. */
    fun isBookingFrom(vehicleType: String?) = repository.isVehicleApproved(vehicleType)
    fun getUnreadCount() = repository.getUnreadCount()
    fun getTimeoutSeconds() = repository.getTimeoutSeconds()
    fun getAccessToken() = repository.getAccessToken()
    fun getVehicle() = repository.getVehicle()
    /**
     * An empty type is used when there is no vehicle, and every vehicle-type check above receives
     * that.
     */
    fun getVehicleTypeName() = repository.getVehicle()?.type ?: ""
    fun getLoginInfo() = repository.getDriverInfo()
    fun getGeneralSetting() = repository.getGeneralSetting()
    fun getAccountInfo() = repository.getDriverInfo()
    fun getBankInfo() = repository.getBankInfo()
    fun getSubscription() = repository.getSubscription()
    fun getCurrentTrip() = repository.getCurrentTrip()

    /**
     * The stored currency list is used, or the repository's other currency source when that list
     * is null or empty.
     */
    fun getCurrencies(): List<Currency>? {
        val currencies = repository.getCurrencyList()
        return if (currencies.isNullOrEmpty()) repository.getCurrencies() else currencies
    }

    fun getSelectedCurrency() = repository.getCurrency()

    fun setSelectedCurrency(currency: Currency) = repository.setCurrency(currency)

    fun setCarStatus(status: String) = repository.setCarStatus(status)

    fun updateBookStatus(bookId: String, status: Int) = repository.updateBook(bookId, status)

    fun setAutoAcceptEnabled(enabled: Boolean) = repository.setAutoAcceptEnabled(enabled)

    /**
     * The value is the average of total stars over rating count, rounded to one place; for
     * example, 47 stars over 10 ratings gives "4.7". No profile or rating gives an empty string,
     * and zero stars or zero ratings gives "5.0".
     */
    fun getRatingStars(): String {
        val profile = repository.getDriverProfile() ?: return ""
        val rating = profile.rating ?: return ""

        return if (rating.stars > 0 && rating.times > 0) {
            CurrencyFormatter.round(rating.stars.toDouble() / rating.times, 1).toString()
        } else {
            "5.0"
        }
    }

    /**
     * An empty base URL yields null. Otherwise the result is the base URL followed by `/?userId=`
     * and the driver's id.
     */
    fun getWebUrl(): String? {
        val baseUrl = repository.getWebBaseUrl()
        return if (baseUrl.isEmpty()) null else baseUrl + "/?userId=" + repository.getUserId()
    }

    /**
     * True while the subscription is active and not past its expiry date
     */
    fun isSubscriptionActive(): Boolean {
        val subscription = repository.getSubscription()
        if (subscription != null) {
            val expiryDate = subscription.expiryDate
            // The subscription counts as expired only when all three hold: the expiry date is
            // non-empty, the `isExpired` flag is set, and the parsed date lies in the past. A set
            // flag with a future date is still active.
            val expired = expiryDate != null && expiryDate.isNotEmpty() && subscription.isExpired == true &&
                DateUtils.parseDate(expiryDate).time - System.currentTimeMillis() < 0L
            if (subscription.isActive == true && !expired) {
                return true
            }
        }
        return false
    }

    fun isReferralEnabled() = repository.isReferralEnabled()

    /** Read by BookingListAdapter. */
    val isPaused get() = repository.isPaused

    /** The More page's entries: each starts the screen its name gives. */
    private fun open(intent: Intent) {
        // Starting an activity from the application context needs `FLAG_ACTIVITY_NEW_TASK`.
        // `appContext` is lateinit, so calling this before `onAttach` throws.
        appContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun open(screen: Class<out Activity>) = open(Intent(appContext, screen))

    fun openProfile() = open(ProfileActivity::class.java)

    fun openSettings() = open(SettingActivity::class.java)

    fun openAbout() = open(AboutActivity::class.java)

    fun openNotifications() = open(NotificationActivity::class.java)

    fun openEmergency() = open(EmergencyActivity::class.java)

    fun openDocuments() = open(DocumentsActivity::class.java)

    /**
     * The wallet screen is opened through its own intent builder, with null as its second
     * argument.
     */
    fun openWallet() = open(ListWalletsActivity.createIntent(appContext, null))

    /**
     * Nothing opens while referrals are disabled.
     */
    fun openReferral() {
        if (isReferralEnabled()) {
            open(ReferralActivity::class.java)
        }
    }

    fun openBanking() = open(BankingInfoActivity::class.java)

    fun openLocationAdvice() = open(LocationAdviceActivity::class.java)

    /** The profile-completion page, which the home screen opens for this extra. */
    fun openCompleteApplication() = open(MainActivity.createIncompleteProfileIntent(appContext, IncompleteProfileEvent()))

    fun getBankingConfig() = repository.getBankingConfig()

    fun getQuestsConfig() = repository.getQuestsConfig()

    fun getProfile() = repository.getDriverInfo()

    fun getServerUrl() = repository.getServerUrl()

    /** The help centre page and the driver it is opened for. */
    fun getSupportUrl() = repository.getSupportUrl()

    /**
     * A missing fleet id leaves `fleetId=` empty; for example, `userId=u1&fleetId=`.
     */
    fun getSupportQuery() = "userId=" + getUserId() + "&fleetId=" + (repository.getFleetId() ?: "")

    /** The driver's account is activated (User.isActive): the More page then offers the documents. */
    fun isLocationEnabled() = repository.isActivated()

    /** The driver is available (status 1): the More page then offers the emergency contacts. */
    fun isDriverAvailable() = repository.isAvailable()

    /** The fleet settles with its drivers: the Reports page shows the settlement entry. */
    val isFleetLocked get() = repository.isFleetLocked()

    /**
     * Whether the banners for the given screen may be shown again
     */
    fun canShowBanner(applyTo: Banner.ApplyTo?): Boolean {
        val bannerSetting = repository.getBannerSetting()
        // Without a banner setting, the count limit and the interval are both 0.
        val stopAfter = bannerSetting?.stopDisplayBannerAfter ?: 0
        val againAfter: Long
        val unit: Int
        // A `min` type counts the interval in minutes; any other type counts it in seconds. For
        // example, 5 with `min` gives 300000 ms, and 5 otherwise gives 5000 ms.
        if (bannerSetting != null && bannerSetting.displayBannerAgainAfterType == "min") {
            againAfter = bannerSetting.displayBannerAgainAfter.toLong()
            unit = 60000
        } else {
            againAfter = bannerSetting?.displayBannerAgainAfter?.toLong() ?: 0L
            unit = 1000
        }
        val interval = againAfter * unit
        // A screen's banners may show again only while its shown count is at most `stopAfter` and
        // the interval has passed since they last showed. Those counters and times live in static
        // fields on `AppActivity2`. A null screen never shows.
        return when (applyTo) {
            Banner.ApplyTo.HOME -> stopAfter >= AppActivity2.homeBannerCount &&
                System.currentTimeMillis() - AppActivity2.homeBannerTime >= interval
            Banner.ApplyTo.OTHER -> stopAfter >= AppActivity2.otherBannerCount &&
                System.currentTimeMillis() - AppActivity2.otherBannerTime >= interval
            else -> false
        }
    }

    fun getBanners(applyTo: Banner.ApplyTo, location: Location?): Boolean {
        // The screen is recorded before the check, so `getBannerApplyTo` reflects this call even
        // when nothing is requested.
        bannerApplyTo = applyTo
        if (canShowBanner(applyTo) && repository.isBannerEnabled()) {
            val queries = HashMap<String, Any>()
            // Without a location, no `geo` filter is sent.
            if (location != null) {
                queries["geo"] = arrayListOf(location.longitude, location.latitude)
            }
            launchApi(viewModelScope, {
                repository.getBanners(queries)
            }, onSuccess = {
                banners.value = it
            })
            // True means a banner request was started; false means the banners are not due or are
            // switched off.
            return true
        }
        return false
    }

    @Throws(JSONException::class)
    fun autoLogin(context: Context) {
        // The stored login is loaded first; with no stored driver the method stops here.
        repository.initLogin(context)
        val loginInfo = repository.getDriverInfo() ?: return
        // A login type of 1 picks the password form of the login body.
        val userLogin = loginInfo.getUserLogin(repository.getLoginType() == 1, context)
        userLogin.put("verifyCode", "1")
        // with the access token, as the sign-in's and the launcher's logins: a reconnect sends this one again
        userLogin.put("accessToken", repository.localSource.getAccessToken())
        // The listener has an empty body, so the sync's answer is not used here.
        repository.syncQueries(userLogin, SocketListener { })
    }

    /**
     * Shows a notification when the queue position moved up
     */
    private fun updateQueueRange(context: Context, currentDistance: Int) {
        val limit = getQueueLimit()
        val rangeSetting = getRangeInfo()

        // Integer division turns the distance into range steps; for example, 1200 over a range of
        // 500 gives 2.
        val threshold = currentDistance / (rangeSetting?.range ?: 0)

        // A limit of 0 turns the notification off. Otherwise it fires once the step count drops
        // below the limit; with a limit of 3, the 2 above notifies.
        if (limit != 0 && threshold < limit) {
            // Tapping the notification brings the home screen forward and closes anything above
            // it.
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            val body = context.getString(R.string.queue_update_range)
            showNotification(context, body, intent)
        }

        // The new step count is saved whether or not a notification was shown.
        repository.saveQueueRange(threshold)
    }

    /**
     * Notification
     */
    fun showNotification(
        context: Context,
        message: String,
        intent: Intent,
    ) {
        // A random request code keeps each PendingIntent separate, so FLAG_UPDATE_CURRENT does not
        // overwrite an older one. This PendingIntent is immutable.
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                Random.nextInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )

        // The default notification sound is used, together with the default lights and vibration.
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val title = context.getString(com.huawei.hms.maps.R.string.app_name)
        val bigTextStyle = NotificationCompat.BigTextStyle()
            .setBigContentTitle(title)
            .bigText(message)

        // From Android 8, the channel with this id must already exist for the notification to
        // appear.
        val notificationBuilder =
            NotificationCompat.Builder(context, "8959869")
                .setTicker(message)
                .setContentTitle(title)
                .setContentText(message)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_notify)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setStyle(bigTextStyle)
                .setContentIntent(pendingIntent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // All of the app's notifications are removed first, so only this one remains.
        notificationManager.cancelAll()
        // The current time, cut down to an `Int`, serves as the id, so repeated calls post new
        // entries under the same tag.
        notificationManager.notify("direct_tag", System.currentTimeMillis().toInt(), notificationBuilder.build())
    }

    fun bookAction(bookId: String, status: Int) {
        val json = JSONObject()
        json.put("bookId", bookId)
        // The on-the-way distance comes from the locally tracked summary for this booking.
        json.put("otwDistance", repository.getBookSummary(bookId).distance)

        showLoading()
        // Loading is hidden only on success; an error goes to `showError` instead.
        launchApi(viewModelScope, {
            repository.bookAction(status, json)
        }, onSuccess = {
            hideLoading()
        }, onError = {
            showError()
        })
    }

    /**
     * Tells the server that a booking offer was received
     */
    fun received(
            book: Booking,
            bookFrom: String?,
            location: Location?,
            notification: Boolean) {
        val json = JSONObject()
        json.put("bookId", book.bookId)
        json.put("requestId", book.requestId)
        json.put("bookFrom", bookFrom)
        // The time left is the offer interval minus the milliseconds since the offer arrived; an
        // interval of 30000 received 4000 ms ago leaves 26000. `offerInterval` is asserted
        // non-null.
        json.put("timeRemaining", book.offerInterval!!.toLong() - (System.currentTimeMillis() - book.receivedTime))
        // Without a location, the position, accuracy, fix time and provider are all left out.
        if (location != null) {
            val geo = JSONArray()
            geo.put(location.longitude)
            geo.put(location.latitude)
            json.put("geo", geo)
            json.put("accuracy", location.accuracy)
            // `age` carries `location.time`, which is the fix's wall-clock time in milliseconds.
            json.put("age", location.time)
            json.put("provider", location.provider)
        }
        json.put("distanceValue", book.distance)
        json.put("estimateValue", book.estimate)
        json.put("totalWithoutPromo", book.totalWithoutPromo)
        json.put("etaFare", book.fare)
        json.put("notification", notification)

        // Sent in a fresh IO scope with the result ignored, so the receipt still goes out after
        // the screen is closed.
        launchApi(CoroutineScope(Dispatchers.IO), {
            repository.received(json)
        })
    }

    /**
     * Tells the server that a marketplace booking was received
     */
    fun receivedMP(
            book: Booking,
            bookFrom: String?,
            location: Location?) {
        // Builds the same body as `received`, but without `timeRemaining` or the `notification`
        // flag.
        val json = JSONObject()
        json.put("bookId", book.bookId)
        json.put("requestId", book.requestId)
        json.put("bookFrom", bookFrom)
        if (location != null) {
            val geo = JSONArray()
            geo.put(location.longitude)
            geo.put(location.latitude)
            json.put("geo", geo)
            json.put("accuracy", location.accuracy)
            json.put("age", location.time)
            json.put("provider", location.provider)
        }
        json.put("distanceValue", book.distance)
        json.put("estimateValue", book.estimate)
        json.put("totalWithoutPromo", book.totalWithoutPromo)
        json.put("etaFare", book.fare)

        launchApi(CoroutineScope(Dispatchers.IO), {
            repository.receivedMP(json)
        })
    }

    /**
     * Measuring distance
     */
    fun updateOTWDistance(bookId: String?) {
        // A null or empty id sends nothing.
        if (bookId.isNullOrEmpty()) {
            return
        }

        val params = JSONObject()
        // The distance is the one tracked on the device for this booking.
        val tracker = repository.getBookSummary(bookId)

        params.put("bookId", bookId)
        params.put("otwDistance", tracker.distance)

        launchApi(CoroutineScope(Dispatchers.IO), {
            repository.updateOnTheWayDistance(params)
        })
    }

    /**
     * Loads the passengers inside the visible map region
     */
    fun getPaxLocation(region: Any?, zoom: Float, withLoading: Boolean) {
        // The map may hand over the visible region of any of the three supported map libraries.
        // Each is reduced to two `LatLng` corners, and any other value sends null corners.
        val farLeft: LatLng?
        val nearRight: LatLng?
        when (region) {
            is VisibleRegion -> {
                farLeft = region.farLeft
                nearRight = region.nearRight
            }
            is com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion -> {
                farLeft = LatLng(region.farLeft.latitude, region.farLeft.longitude)
                nearRight = LatLng(region.nearRight.latitude, region.nearRight.longitude)
            }
            is com.huawei.hms.maps.model.VisibleRegion -> {
                farLeft = LatLng(region.farLeft.latitude, region.farLeft.longitude)
                nearRight = LatLng(region.nearRight.latitude, region.nearRight.longitude)
            }
            else -> {
                nearRight = null
                farLeft = null
            }
        }
        if (withLoading) {
            showLoading()
        }
        // The zoom is truncated, so 14.7 is sent as 14.
        val queries = RequestParams.paxLocation(farLeft, nearRight, zoom.toInt())
        // `hideLoading` runs on both outcomes, even when no loading was shown. The result is
        // posted, which is allowed from any thread.
        launchApi(viewModelScope, {
            repository.getHeatMapsLocation(queries)
        }, onSuccess = {
            hideLoading()
            getPaxLocationResult().postValue(it)
        }, onError = {
            hideLoading()
            getPaxLocationResult().clear()
        })
    }

    fun getPosition(context: Context, location: Location?): LiveData<out Any> = liveData<Any> {
        // Both the queue id and the location go into the position request.
        val queueId = repository.getQueueId()
        val json = RequestParams.position(queueId, location)
        val position = apiCall {
            GetPositionRequest(this@MainViewModel, json)()
        } ?: return@liveData

        // The raw reply string is emitted first, so observers see a String and then possibly the
        // Int 1. A null reply emits nothing.
        emit(position.toString())

        try {
            // The part before the first "/" is the position. For example, "0/5" clears the queue
            // and emits 1, while "3/5" passes 3 to `updateQueueRange`. A non-numeric part throws,
            // and the catch below drops it.
            val response = position.toString().split("/")

            if (response[0] == "0") {
                repository.setInQueue(false)
                repository.setQueueInfo(null)
                emit(1)
            } else {
                updateQueueRange(context, response[0].toInt())
            }
        } catch (e: Throwable) {
            // a position that cannot be read is ignored
        }
    }

    fun leaveQueue(): LiveData<Int> = liveData {
        val queueId = repository.getQueueId()
        // Leaving sends the queue id with no location.
        val json = RequestParams.position(queueId, null)

        showLoading()
        val response = apiCall {
            LeaveQueueRequest(this@MainViewModel, json)()
        }
        hideLoading()

        // Only return code 1 clears the queue and resets the range to 0, then emits 1. Anything
        // else shows the error and emits nothing.
        if (response != null && response.returnCode == 1) {
            repository.setInQueue(false)
            repository.saveQueueRange(0)
            emit(response.returnCode)
        } else {
            showError()
        }
    }

    fun joinQueue(queueId: String, location: Location): LiveData<JoinQueueResponse> = liveData {
        showLoading()
        // The coordinates go latitude first here, as `joinQueue` takes them.
        val json = RequestParams.joinQueue(queueId, location.latitude, location.longitude)

        val response = apiCall {
            JoinQueueRequest(this@MainViewModel, json)()
        }

        // A null reply shows the error and emits nothing; loading is hidden only on a reply.
        if (response == null) {
            showError()
        } else {
            hideLoading()
            // The reply is emitted whatever its code, but only code 1 stores the queue place and
            // its info.
            if (response.returnCode == 1) {
                repository.setQueueJoined(true, response.queueId, response.position)
                repository.setQueueInfo(response.queueInfo)
            }
            emit(response)
        }
    }

    fun getListQueue(location: Location): LiveData<ArrayList<QueueItem>> = liveData {
        showLoading()
        val fleetId = repository.getFleetId()
        val json = RequestParams.listQueue(fleetId, location.latitude, location.longitude)
        val queues = apiCall {
            repository.getListQueue(json)
        }
        hideLoading()

        // A failed load shows the error and emits nothing.
        if (queues == null) {
            showError()
        } else {
            emit(queues)
        }
    }

    fun getListRoute(page: Int, type: String?): LiveData<List<RouteItem>?> = liveData {
        val routes = apiCall {
            repository.getListRoute(page, type)
        }
        // The error is shown, and null is still emitted, so the list can end its paging.
        if (routes == null) {
            showError()
        }
        emit(routes)
    }

    fun getReportSettlement(
            startDate: String,
            endDate: String,
            driverId: String,
            currencyISO: String,
            statistics: Boolean): LiveData<SettlementReport?> = liveData {
        showLoading()
        val params = RequestParams.reportSettlement(repository.getFleetId(), startDate, endDate, driverId,
                currencyISO, statistics)
        val report = apiCall {
            GetReportSettlementRequest(this@MainViewModel, params)()
        }
        hideLoading()
        // Null and return code 200 are emitted; any other code emits nothing.
        if (report == null || report.returnCode == 200) {
            emit(report)
        }
    }

    fun processBooks(books: ArrayList<Booking>) {
        // The update runs in a fresh IO scope that is not cancelled with the view model.
        CoroutineScope(Dispatchers.IO).launch {
            repository.updateList(books, null)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The application context is kept rather than the activity, so the screens opened later do
        // not hold on to an activity.
        appContext = context.applicationContext
        // The first attach turns the first-load flag off for good.
        if (isFirstLoad()) {
            setFirstLoad(false)
        }
    }

    // ---- the home screen (MainActivity): the driver's status, the badges, book-off, the profile page

    private val profileUrlEvent = BookingLiveData<Boolean>()

    /** The driver's status: 1 available, 2 booked off, 0 before either. */
    fun getBookStatus(): Int = repository.getStatus()

    /** The driver's bookings kept on the device (the trips page's badge). */
    fun getBookCount(): Int = repository.getQueueSize()

    /** The trip offers not answered yet (added to the trips page's badge). */
    fun getPushCount(): Int = repository.getRetryCount()

    /**
     * No cached bookings gives an empty list.
     */
    fun getCachedBooks(): List<Booking> = repository.getBooks() ?: emptyList()

    /** The home screen stays under a job's screen when the driver's vehicle allows the others during a job. */
    fun keepMainScreen(): Boolean = repository.isOtherScreenAllowed()

    /** The page the home screen opens on: "map" for the map. */
    fun getDefaultTab(): String = repository.getDefaultScreen()

    fun isProfileCompleted(): Boolean = repository.isCompleteProfile()

    /** The review state of the driver's profile: "inProgress" (in review), "completed", ... (User.statusReview). */
    fun getProfileStatus(): String? = repository.localSource.getStatusString()

    fun setProfileStatus(status: String) = repository.setStatus(status)

    /** The fleet's profile mode (device.p_setting). */
    fun getProfileSetting(): Int = repository.getProfileMode()

    /** The first login of the driver, which asks for a new password. */
    fun isFirstLogin(): Boolean = repository.localSource.isFirstLogin()

    /** The driver signs in with a password (not with a link code), so it can be changed. */
    fun isPasswordChangeRequired(): Boolean = repository.getLoginType() == 1

    /** The tip on the centre button, once per driver. */
    fun isReceiveJobTooltipEnabled(): Boolean = repository.isMuted()

    /** The reminder to let the app run in the background, once per install. */
    fun isBackgroundSettingRequired(): Boolean = repository.isTrackingEnabled()

    /** The reminder to allow the phone's own permission settings, once per install. */
    fun isPermissionSettingRequired(): Boolean = repository.isActiveFlag()

    /** 1 when the fleet asks the app to check the permissions it needs. */
    fun getRequiredPermissionStatus(): Int = if (repository.isAuthorized()) 1 else 0

    fun getLanguageCode(): String = repository.getLanguage()

    /** Keeps [language] as the driver's language and tells the server. */
    fun changeLanguage(context: Context, language: String) {
        // The language is saved on the device before the server is told, and the server's answer
        // is not used.
        repository.setLanguage(language)
        val body = HashMap<String, Any>()
        body["language"] = language
        launchApi(viewModelScope, { repository.pushLanguage(body) })
    }

    /**
     * No face-mask setting counts as off.
     */
    fun isFaceMaskCheckEnabled(): Boolean = repository.getFaceMask()?.isTurnOnVerify == true

    /** The book-off the driver chose last, or null (saved as JSON in device.bookOffTime). */
    fun getBookOffSetting(): BookOffSetting? =
        repository.getBookOffTime()?.let { Gson().fromJson(it, BookOffSetting::class.java) }

    /**
     * A null setting turns the book-off off and stores no JSON; otherwise the setting is stored as
     * JSON.
     */
    fun saveBookOffSetting(setting: BookOffSetting?) =
        repository.setDriverSettings(setting != null, null, setting?.let { Gson().toJson(it) })

    fun getBannerHost(): String = repository.getImagesHost()

    fun getProfileUrl(): String? = repository.getProfileUrl()

    fun getProfileUrlEvent(): LiveData<Boolean> = profileUrlEvent

    /** Opens the profile page (the home screen shows it on this event). */
    fun requestProfileUrl() {
        profileUrlEvent.value = true
    }

    /** Sends the driver's position, then gives the fleet's face-mask setting. */
    fun uploadLocation(location: Location): LiveData<Config.FaceMaskAuth?> = liveData {
        // The result of the upload is ignored. The stored face-mask setting is emitted whether the
        // upload worked or not.
        val body = HashMap<String, Any>()
        body["geo"] = arrayListOf(location.longitude, location.latitude)
        apiCall { repository.updateDriverLocation(body) }
        emit(repository.getFaceMask())
    }

    /** The booking [bookId] as the server has it. */
    fun getBookInfo(bookId: String): LiveData<BookInfoResponse?> = liveData {
        val body = HashMap<String, Any>()
        body["bookId"] = bookId
        // Emits null when the request fails.
        emit(apiCall { repository.getBook(body) })
    }

    /** Offers the short link of the shared page to the apps that share text. */
    fun handleShare(shareModel: ShareModel, activity: Activity) {
        val url = shareModel.url
        // With no URL there is nothing to share, and no request is made.
        if (url.isNullOrEmpty()) return
        val body = HashMap<String, Any>()
        body["link"] = url
        // A missing event id is sent empty, and a missing type is sent as `event`.
        body["eventId"] = shareModel.eventId ?: ""
        body["type"] = shareModel.type ?: "event"
        launchRequest(viewModelScope, { repository.getShortLinkShare(body) }, {
            // The original URL is shared when the server gives no short link; the chooser has no
            // title.
            val text = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, it.shortLink ?: url)
            activity.startActivity(Intent.createChooser(text, null))
        }, onError = { handleError(it) })
    }
}
