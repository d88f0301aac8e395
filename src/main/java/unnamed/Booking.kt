/*
 * Models one job as the driver app sees it, built from server JSON by the nested BookTypeAdapter,
 * which Gson uses through fromJson3, fromJsonList and toJson. Deserialization fills the mutable
 * fields in a fixed order, and later steps can overwrite earlier ones, notably status, duration,
 * note, vehicleType and deliveryInfo. The derived properties then classify the job (transport,
 * intercity, shuttle, delivery, chauffeur) and decide which actions and labels the UI shows.
 * listLocationItems and listShuttleLocationItems turn the route data into ordered BookingItem
 * lists. Two bookings are equal when their bookId matches.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import global.taas.wez.driver.R
import java.io.Serializable
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * Most fields are set only in BookTypeAdapter.deserialize, and only when their JSON key is
 * present. A missing key leaves the default declared here, so these defaults are what callers see
 * when the server omits data.
 */
class Booking : Serializable {
    /**
     * Starts at -1. It becomes null rather than staying -1 if the "code" key is present but its
     * element reads as null.
     */
    var code: Int? = -1
    var bookId: String? = null
    var requestId: String? = null
    var tripId: String? = null
    var corporateId: String? = null
    /**
     * pickup and destination come from the "request" object through Address.fromJson. They are
     * used only when isMultiPoints is not true.
     */
    var pickup: Address? = null
    var destination: Address? = null
    /**
     * Read from request.extraDestination. Each entry becomes a DESTINATION item between the
     * pick-up and the final destination in listLocationItems, but only for routes that are not
     * multi-point.
     */
    var extraDestination: ArrayList<Address>? = null
    /**
     * Filled from the same request "type" key as typeMode, so the two hold the same number after
     * deserialization.
     */
    var bookType: Int = 0
    var bookFrom: String? = null
    var vehicleType: String? = null
    var vehicleTypeAppDisplayName: String? = null
    var paymentType: Int? = null
    /**
     * Numeric status, written through setStatus(String) during parsing and sometimes forced to 17
     * (ARRIVED) afterwards. The numbers match the companion constants, for example 4 is ENGAGED
     * and 5 is DROPPED_OFF.
     */
    var status: Int = 0
    /**
     * Holds request.services, or request.fleetServices when that list is non-empty, since
     * fleetServices is parsed later. An empty parsed list keeps the previous value.
     */
    var services: ArrayList<BookService>? = null
    var type: Int? = -1
    var airline: String? = null
    var ident: String? = null
    var faFlightID: String? = null
    var flightNumber: String? = null
    /**
     * Both flight times come from request.moreInfo.flightInfo under the lowercase keys
     * "arrivaltime" and "departuretime". The 0 default stays when flightInfo is missing.
     */
    var arrivalTime: Long? = 0L
    var departureTime: Long? = 0L
    var rank: Int = 0
    var isAirline: Boolean = false
    var isFCM: Boolean = false
    var superHelper: Boolean = false
    var isAssignedJob: Boolean = false
    var isStartTrip: Boolean = false
    var isShowNavigate: Boolean = false
    var isDispatchRideSharing: Boolean = false
    var isDispatchImmediate: Boolean = false
    /**
     * Set to false at the start of every deserialize, whatever the JSON holds.
     */
    var isShareTimeout: Boolean = false
    var isServiceActive: Boolean = false
    var isShareLocation: Boolean = false
    var isNewJobInGroup: Boolean = false // new job of group
    var isNewTips: Boolean = false
    var isReservation: Boolean = false
    var marketplace: Boolean = false
    var isHighLight: Boolean = false
    /**
     * The getter maps a stored 0 to 1, so callers read 1..n. For example, JSON "sound": 0 is read
     * back as 1, and a missing key is stored as 1.
     */
    var sound: Int = 1
        get() = if (field == 0) 1 else field

    /**
     * When true, both list builders take stops from puPoints and doPoints and ignore pickup,
     * extraDestination and destination. It changes only when the top-level "isMultiPoints" element
     * reads as a non-null boolean.
     */
    var isMultiPoints: Boolean? = false
    var puPoints: ArrayList<BookStop>? = null
    var doPoints: ArrayList<BookStop>? = null

    var luggageNumber: Int? = null
    var packageRateName: String? = null
    var paxNumber: Int? = null
    var msg: String = ""
    /**
     * Taken from request.overviewPolyline.points. It stays "" when either level is missing.
     */
    var overviewPolyline: String = ""

    // EtaFare
    var etaFare: EtaFare? = null
    /**
     * Same request "type" value as bookType, written in a later statement of deserialize.
     */
    var typeMode: Int = 0
    /**
     * Copied from request.estimate.fare.etaFare. When null, isHideEta is false, because null never
     * equals 0.0.
     */
    var fare: Double? = null
    var typeRate: Int? = null
    var totalWithoutPromo: Double? = null
    var shortTrip: Boolean = false
    var remainingAmount: Double = 0.0
    /**
     * From request.estimate.fare, alongside etaFare, totalWithoutPromo, typeRate, shortTrip and
     * remainingAmount.
     */
    var grossEarning: Double? = null

    var fleetId: String? = null
    /**
     * Taken from durationInfo.countdownNoshow.
     */
    var countdownDuration: Int? = null

    var offerInterval: String? = null

    // country
    var currencyISO: String? = null

    // offeredInfo
    var estimate: Double = 0.0
    /**
     * estimate and distance come from offeredInfo. estimateMarket and distanceMarket read the same
     * key names inside request.estimate, so the two pairs can differ.
     */
    var distance: Double = 0.0
    var estimateMarket: Double = 0.0
    var distanceMarket: Double = 0.0
    /**
     * Set from the first two numbers of psgInfo.geo when that array is not empty.
     */
    var geo: DoubleArray? = null
    /**
     * lat and lng come from offeredInfo.location. The longitude key there is "lon".
     */
    var lat: Double = 0.0
    var lng: Double = 0.0
    var hourly: Int = 0
    /**
     * The *InterFinish fields read top-level keys (paymentType, totalCharged, promoAmount,
     * promoCustomerType). They are separate from the request-level paymentType and
     * promoCustomerType fields.
     */
    var paymentTypeInterFinish: Int? = null
    var totalChargedInterFinish: Double? = 0.0
    var promoAmountInterFinish: Double? = 0.0
    var promoCustomerTypeInterFinish: String? = null
    /**
     * Compared exactly against "shuttle" and STREET_SHARING, and case-insensitively against FOOD
     * and MART. Deserialize falls back to "transport" when the key's value is null.
     */
    var jobType = "transport"

    // psgInfo
    var creditInfo: CreditInfo? = null
    /**
     * Raw first name from psgInfo. Use psgName to get the value with placeholder names removed.
     */
    var psgFirstName: String? = null
    var psgLastName: String? = null
    var psgPhone: String? = null
    var psgFleetId: String? = null
    var psgUserId: String? = null
    var psgAvatar: String? = null
    var isUsingApp: Boolean = false
    var voipAccount: String? = null

    // promo info
    var promoValue: String? = null

    // request
    var instructions: Instruction? = null
    /**
     * The getter turns the literal "Now" into null. getPickUpDateTime and the list builders
     * therefore treat "Now" the same as no scheduled time.
     */
    var pickUpTime: String? = null
        get() = if ("Now" == field) null else field
    /**
     * Holds request.note, replaced by request.notes when that is non-empty. getPaxInfo copies it
     * onto each BookStop.
     */
    var note: String? = null
    var promoCustomerType: String? = null
    /**
     * Only the value 1 enables isShowGrossEarning.
     */
    var showFare: Int? = null
    var tip: Double = 0.0

    var driverUserId: String? = null
    var isArriving: Boolean = false
    /**
     * Set to 1 only when drvCancel carries a status.
     */
    var canceled: Int = 0
    var updateStatus: Int = 0

    var pricingType: Int = 0

    // time
    var createdTime: String? = null
    var droppedOffTime: String? = null
    /**
     * Written in order from engagedInfo.duration, then durationInfo.engaged, and for dropped-off
     * jobs from the time stamps, so the last source present wins.
     */
    var duration: Long = 0

    var pickUpOrder: Int? = null
    var dropOffOrder: Int? = null
    /**
     * From durationInfo.arrived. A positive value can move status to 17 during parsing.
     */
    var arrived: Long = 0

    var preMode: String? = null
    var intercityInfo: IntercityInfo? = null

    var deliveryInfo: DeliveryInfo? = null
    var deliveryPhotos: ArrayList<String>? = null

    var driverBalance: DriverBalance? = null
    var streetSharing: StreetSharing? = null

    var iconUrl: String? = null

    var receivedTime: Long = 0L

    var walletName: String? = null

    // payment type text
    val paymentText: Int
        get() = paymentLabelRes(paymentType)

    /**
     * True unless the job is intercity (non-empty tripId), shuttle or delivery. For example, a job
     * with deliveryInfo set is not transport even if jobType is "transport".
     */
    val isTransport: Boolean
        get() = !isIntercity && !isShuttle && !isDelivery

    /**
     * Exact, case-sensitive comparison with "Car-hailing". A null bookFrom gives false.
     */
    val isCarHailing: Boolean
        get() = bookFrom == CAR_HAILING

    /**
     * Returns null when the first name is "no name" or "noname" in any letter case. Any other
     * value, null included, is returned unchanged.
     */
    val psgName: String?
        get() {
            if ("no name".equals(psgFirstName, ignoreCase = true)
                || "noname".equals(psgFirstName, ignoreCase = true)) return null
            return psgFirstName
        }

    /**
     * True only when fare is exactly 0.0, the destination is missing or has an empty address, and
     * typeRate is null or 0. A null fare always yields false.
     */
    val isHideEta: Boolean
        get() {
            if (fare == 0.0) {
                if ((destination == null || destination!!.address.isNullOrEmpty()) && (typeRate ?: 0) == 0) return true
            }
            return false
        }

    /**
     * True for a chauffeur job whose puPoints contain a stop that BookStopUtils.hasStatus reports
     * as status 4. It is false when puPoints is null.
     */
    val isChauffeurPOB: Boolean get() = isChauffeur && puPoints?.any { BookStopUtils.hasStatus(it, arrayOf(4)) } ?: false

    /**
     * Maps status to a string resource. Any status not listed, such as 1, 7 or 10, shows the
     * pending text.
     */
    val statusString: Int
        get() {
            return when (status) {
                17 -> R.string.arrived_waiting
                3 -> R.string.driver_on_way
                5, 6 -> R.string.dropped_off
                2 -> R.string.confirm_reservation
                4 -> R.string.psg_on_board
                else -> R.string.pending
            }
        }

    /**
     * Intercity is decided by a non-empty tripId alone, not by intercityInfo.
     */
    val isIntercity : Boolean get() = !tripId.isNullOrEmpty()
    val isStreetSharing : Boolean get() = jobType == STREET_SHARING
    val isDelivery : Boolean get() = deliveryInfo != null
    /**
     * Transport jobs that are neither car-hailing nor street sharing. Because isTransport is
     * required, intercity, shuttle and delivery jobs are never chauffeur.
     */
    val isChauffeur : Boolean get() = isTransport && !isCarHailing && !isStreetSharing
    val isShuttle : Boolean get() = jobType == "shuttle"
    /**
     * bookFrom is lowercased with Locale.US before lookup, so "Web Booking" matches. A null
     * bookFrom matches nothing.
     */
    private val isFromPartner : Boolean get() = arrayOf("cc", "api", "dmc", "kiosk", "web booking", "mdispatcher", "partner").contains(bookFrom?.lowercase(Locale.US))
    /**
     * isMart and isFood ignore case, unlike isShuttle and isStreetSharing.
     */
    val isMart : Boolean get() = MART.equals(jobType, true)
    val isFood : Boolean get() = FOOD.equals(jobType, true)
    /**
     * When airline is empty, this returns flightNumber alone, which may be null. Otherwise it
     * joins them, for example airline "AB" and flight "12" give "AB - 12".
     */
    val airlineAndFlight: String? get() = if (TextUtils.isEmpty(airline)) flightNumber else String.format("%s - %s", airline, flightNumber)
    /**
     * rank comes from psgInfo.rank.
     */
    val isVIP: Boolean get() = rank == 1

    /**
     * True when either the flight number or the airline is non-empty.
     */
    fun hasFlightInfo(): Boolean {
        return !TextUtils.isEmpty(flightNumber) || !TextUtils.isEmpty(airline)
    }

    val isFoodOrMart : Boolean get() = isFood || isMart

    /**
     * isIntercity and isDelivery jobs pass the first test even though they are not transport.
     * Shuttle, car-hailing and street-sharing jobs are always excluded.
     */
    fun showToolTip(): Boolean {
        return (isTransport || isIntercity || isDelivery) && !isShuttle && !isCarHailing && !isStreetSharing
    }

    /**
     * isChauffeur already requires isTransport, so the result matches isTransport || isShuttle.
     */
    fun showMarkerIndex(): Boolean {
        return isTransport || isChauffeur || isShuttle
    }

    // falls back to the booking's own payment type when none is given
    fun isOfflinePayment(paymentType: Int? = null): Boolean {
        // Only the three cash variants count as offline. If both the argument and this.paymentType
        // are null, the lookup finds nothing and returns false.
        val paymentTypeOffline = arrayOf(
            CASH,
            CASH_BY_SENDER,
            CASH_BY_RECIPIENT,
        )
        return (paymentType ?: this.paymentType) in paymentTypeOffline
    }

    /**
     * Trims promoCustomerType and compares it with "referral", ignoring case. Null gives false.
     */
    val isFounderFund: Boolean get() = "referral".equals(promoCustomerType?.trim(), ignoreCase = true)

    /**
     * Requires showFare == 1 and a transport job. Offline-paid jobs show gross earning only when
     * the caller passes true.
     */
    fun isShowGrossEarning(readyAccountAndArrivedJob: Boolean = false): Boolean {
        return showFare == 1 && isTransport && (readyAccountAndArrivedJob || !isOfflinePayment())
    }

    /**
     * Needs a sub-account flag, a non-empty voipAccount, and a bookFrom outside the partner source
     * list.
     */
    fun isShowVoip(hasSubAcc: Boolean): Boolean {
        return hasSubAcc && !voipAccount.isNullOrEmpty() && !isFromPartner
    }

    /**
     * Cancel availability per status. 2 (CONFIRM) and 18 (OTW_MERCHANT) always allow it, 3 and 17
     * allow it except for intercity, and unlisted statuses never do.
     */
    val isShowCancel: Boolean
        get() = when (status) {
            2 -> true
            3, 17 -> !isIntercity
            18 -> true
            // For status 15 (COLLECTING), cancel is hidden only when jobType is exactly DELIVERY
            // and both deliveryInfo flags are true. A null deliveryInfo keeps cancel shown.
            15 -> !((DELIVERY == jobType)
                && (deliveryInfo?.isShopForYou == true) && (deliveryInfo?.cashOnPickUp == true)) //shopForYou && cash on pickUpTime
            // Status 4 (ENGAGED) allows cancel only for superHelper jobs.
            4 -> superHelper
            else -> false
        }

    /**
     * Only chauffeur jobs that are engaged or dropped off, and only with a sub-account.
     */
    fun showDigitalMeter(hasSubAcc: Boolean): Boolean {
        return hasSubAcc && isChauffeur && arrayOf(ENGAGED, DROPPED_OFF).contains(status)
    }

    /**
     * For a status outside the five listed, this always returns false. Otherwise it returns true
     * when ready is set, else the result of isShowVoip(hasSubAcc).
     */
    fun callButtonStatus(ready: Boolean, hasSubAcc: Boolean): Boolean {
        val arrOfStatus = arrayOf(
            BOOKED, ARRIVED, DELIVERING,
            COLLECTING, OTW_MERCHANT
        )
        var show = arrOfStatus.contains(status)
        if (show) {
            // Neither flag set means false. ready alone is enough. A sub-account alone defers to
            // the VoIP checks.
            if (ready || hasSubAcc) {
                show = if (ready) true else isShowVoip(hasSubAcc)
            } else show = false
        }

        return show
    }

    /**
     * Identity is bookId only, so two bookings with null bookId are equal. Sets and maps collapse
     * duplicates of one job.
     */
    override fun equals(other: Any?): Boolean {
        return other is Booking && bookId == other.bookId
    }

    /**
     * Kotlin's nullable hashCode gives 0 for a null bookId, which keeps it consistent with equals.
     */
    override fun hashCode(): Int = bookId.hashCode()

    /**
     * Returns the "today ASAP" text for deliveries or "now" for other jobs when there is no
     * pick-up time, "Now" included. Otherwise it formats the time in the pickup's time zone and
     * wraps it in the today or tomorrow string when the date matches.
     */
    fun getPickUpDateTime(context: Context, shouldApi: Boolean): String {
        val time = pickUpTime
        if (time.isNullOrEmpty()) {
            return if (isDelivery) context.getString(R.string.today_asap) else context.getString(R.string.now)
        }
        val today = Calendar.getInstance()
        val pickUpCalendar = Calendar.getInstance()
        // DateUtils.parseDate places the pick-up in a device Calendar, which is used only for the
        // day and month comparison.
        pickUpCalendar.timeInMillis = DateUtils.parseDate(time).time
        var pickTime = DateUtils.formatDateTime(time, pickup?.timezone, shouldApi)
        val day = today.get(Calendar.DAY_OF_MONTH)
        val month = today.get(Calendar.MONTH)
        // The Calendar rolls over past the month end, for example 31 Jan + 1 becomes 1 Feb. After
        // this line `today` holds tomorrow, so the month read in the tomorrow test is tomorrow's
        // month.
        today.set(Calendar.DAY_OF_MONTH, day + 1)
        val tomorrow = today.get(Calendar.DAY_OF_MONTH)
        // Compares only day of month and month with the current device date.
        if (day == pickUpCalendar.get(Calendar.DAY_OF_MONTH) && month == pickUpCalendar.get(Calendar.MONTH)) {
            pickTime = context.getString(R.string.pick_up_today, pickTime)
        } else if (tomorrow == pickUpCalendar.get(Calendar.DAY_OF_MONTH)
            && today.get(Calendar.MONTH) == pickUpCalendar.get(Calendar.MONTH)) {
            pickTime = context.getString(R.string.pick_up_tomorrow, pickTime)
        }
        return pickTime
    }

    /**
     * Builds the route in this order: pickup, first merchant, puPoints, extraDestination, delivery
     * recipients, doPoints, destination. Non-multi-point jobs use pickup, extras and destination,
     * and multi-point jobs use puPoints and doPoints. With shouldPickUp set, points the driver no
     * longer needs are left out, but they still use up an order number.
     */
    fun listLocationItems(
        isOffer: Boolean = false,
        shouldRefer: Boolean = false,
        shouldPickUp: Boolean = false,
        shouldDesc: Boolean = false,
        shouldApi: Boolean = false,
        isEditMode: Boolean = false
    ): ArrayList<BookingItem> {
        val listLocationItems: ArrayList<BookingItem> = ArrayList()

        val recipients = deliveryInfo?.recipients
        val recipientSize = recipients?.size ?: 0

        val isMultipleRun = isMultiPoints == true
        // Multi-point runs always count as multiple stops. Other jobs do when they have any extra
        // destination or more than one recipient.
        val isMultipleStops = if (isMultipleRun) isMultipleRun else (!extraDestination.isNullOrEmpty() || recipientSize > 1)
        // order starts at -1 and is raised once per candidate stop, even when the stop is filtered
        // out. Numbers therefore follow the full route, for example pickup 0, extras 1 and 2,
        // destination 3 even if the pickup was skipped.
        var order = -1
        pickup?.let { pickup ->
            if (!isMultipleRun) {
                // With shouldPickUp, the pickup shows only while the job is booked, confirmed or
                // arrived.
                if (!shouldPickUp || arrayOf(BOOKED, CONFIRM, ARRIVED).contains(status)) {
                    // The formatted pick-up time is attached only when shouldDesc is set and a
                    // time exists.
                    val date = if (shouldDesc) {
                        pickUpTime.takeIf { !it.isNullOrEmpty() }
                            ?.let { time -> DateUtils.formatDateTime(time, pickup.timezone, shouldApi) }
                    } else null

                    listLocationItems.add(
                        BookingItem(
                            LocationType.PICK_UP,
                            pickup,
                            isOffer,
                            isMultiplePoint = isMultipleStops,
                            order = 0,
                            date = date,
                            stopBook = BookStop().also { it.getPaxInfo() }
                        )
                    )
                }

                // Raised even when the pickup item was skipped, so the following stops keep their
                // numbers.
                order++
            }
        }

        // Only the first merchant is added, with no order value, and it does not advance the
        // counter.
        val merchants = deliveryInfo?.merchants
        if (merchants.orEmpty().isNotEmpty()) {
            val merchant = merchants?.get(0)
            listLocationItems.add(
                BookingItem(
                    LocationType.PICK_UP,
                    merchant?.address,
                    isMultiplePoint = isMultipleStops
                )
            )
        }

        // Each stop gets passenger and note data from this booking through getPaxInfo before it is
        // listed.
        if (isMultipleRun) {
            puPoints?.forEach { stop ->
                order++
                stop.getPaxInfo()

                // With shouldPickUp, stops whose statusInt is 4 are skipped.
                if (!shouldPickUp || stop.statusInt != 4) {
                    listLocationItems.add(
                        BookingItem(
                            LocationType.PICK_UP,
                            stop.address,
                            isOffer,
                            isMultiplePoint = isMultipleStops,
                            order = order,
                            stopBook = stop
                        )
                    )
                }
            }
        }

        // Extra destinations are listed only for jobs that are not multi-point, and each is marked
        // isLast when shouldRefer is set.
        if (!isMultipleRun) {
            extraDestination?.forEach { extraDestination ->
                order++
                listLocationItems.add(
                    BookingItem(
                        LocationType.DESTINATION,
                        extraDestination,
                        isOffer,
                        isMultiplePoint = isMultipleStops,
                        isLast = shouldRefer,
                        order = order
                    )
                )
            }
        }

        // Recipients are offer items only when jobType is "parcel", DELIVERY or "shopForYou". Each
        // one carries its packageInfo.
        recipients?.takeIf { it.isNotEmpty() }?.forEach { recipient ->
            order++
            listLocationItems.add(
                BookingItem(
                    LocationType.DESTINATION,
                    recipient.address,
                    isOffer = arrayOf("parcel", DELIVERY, "shopForYou").contains(jobType),
                    recipient.packageInfo,
                    isMultiplePoint = isMultipleStops,
                    order = order
                )
            )
        }

        if (isMultipleRun) {
            doPoints?.forEach { stop ->
                order++
                stop.getPaxInfo()
                // With shouldPickUp, drop-off stops whose statusInt is 5 are skipped.
                if (!shouldPickUp || stop.statusInt != 5) {
                    listLocationItems.add(
                        BookingItem(
                            LocationType.DESTINATION,
                            stop.address,
                            isOffer,
                            isMultiplePoint = isMultipleStops,
                            isLast = shouldRefer,
                            order = order,
                            stopBook = stop,
                            isPinUpText = isEditMode
                        )
                    )
                }
            }
        }

        // The main destination is added only when there are no recipients. With shouldPickUp it
        // shows only while engaged or dropped off, and its order number is used up either way.
        if (!isMultipleRun && destination != null && recipients.isNullOrEmpty()) {
            order++
            if (!shouldPickUp || arrayOf(ENGAGED, DROPPED_OFF).contains(status)) {
                listLocationItems.add(
                    BookingItem(
                        LocationType.DESTINATION,
                        destination,
                        isOffer,
                        isMultiplePoint = isMultipleStops,
                        isLast = shouldRefer,
                        order = order,
                        stopBook = BookStop().also { it.getPaxInfo() },
                        isPinUpText = isEditMode
                    )
                )
            }
        }
        return listLocationItems
    }

    /**
     * Shuttle variant. It lists every pick-up stop and then every drop-off stop with one shared
     * order counter, attaching per-stop luggage, seats and a time label. It does not call
     * getPaxInfo, so stops keep their own passenger data.
     */
    fun listShuttleLocationItems(
        context: Context,
        isOffer: Boolean = false,
        shouldRefer: Boolean = false,
        shouldPickUp: Boolean = false,
        shouldDesc: Boolean = false,
        shouldApi: Boolean = false,
        isLeg: Boolean? = null
    ): ArrayList<BookingItem> {
        val listLocationItems = ArrayList<BookingItem>()
        var order = -1
        // A pick-up stop is listed when shouldPickUp is false. Otherwise it is listed only when
        // its statusInt is not 4 and isLeg is not false.
        puPoints?.forEach { stop ->
            order++

            if (!shouldPickUp || stop.statusInt != 4
                && isLeg != false) {

                var txt: String? = null
                val timeString = stop.time
                // With shouldApi, every pick-up shows the booking-level pickUpTime in that stop's
                // time zone. Otherwise the stop's own time is used, wrapped in "arrive by" when
                // shouldPickUp is set.
                if (shouldApi) {
                    val pickUpTime = pickUpTime
                    if (!pickUpTime.isNullOrEmpty())
                        txt = DateUtils.formatDateTime(pickUpTime, stop.address?.timezone, shouldDesc)
                } else if (!timeString.isNullOrEmpty())
                    txt = if (shouldPickUp) context.getString(R.string.arrive_by_x, DateUtils.formatTime(timeString, shouldDesc))
                    else DateUtils.formatTime(timeString, shouldDesc)

                listLocationItems.add(
                    BookingItem(
                        LocationType.PICK_UP,
                        stop.address,
                        isOffer,
                        isMultiplePoint = true,
                        order = order,
                        date = txt,
                        stopBook = stop,
                        luggageNumber = stop.luggage,
                        paxNumber = stop.seats
                    )
                )
            }
        }

        // A drop-off stop is listed when shouldPickUp is false. Otherwise it is listed only when
        // its statusInt is not 5 and isLeg is not true.
        doPoints?.forEach { stop ->
            order++

            if (!shouldPickUp || stop.statusInt != 5
                && isLeg != true) {
                val timeString = stop.time
                var txt: String? = null
                // Drop-offs always use the stop's own time. The label is null when that time is
                // empty.
                if (!timeString.isNullOrEmpty()) txt =
                    if (shouldPickUp) context.getString(
                        R.string.arrive_by_x,
                        DateUtils.formatTime(timeString, shouldDesc)
                    )
                    else DateUtils.formatTime(timeString, shouldDesc)
                listLocationItems.add(
                    BookingItem(
                        LocationType.DESTINATION,
                        stop.address,
                        isOffer,
                        isMultiplePoint = true,
                        isLast = shouldRefer,
                        order = order,
                        date = txt,
                        stopBook = stop,
                        luggageNumber = stop.luggage,
                        paxNumber = stop.seats
                    )
                )
            }
        }

        return listLocationItems
    }

    /**
     * Replaces the stop's passengers with a single entry built from this booking's passenger
     * fields, and overwrites its notes with this booking's note.
     */
    private fun BookStop.getPaxInfo() {
        val passengers = ArrayList<Passenger>()
        val passenger = Passenger()
        passenger.fullName = psgName
        passenger.phone = psgPhone
        passenger.avatar = psgAvatar
        passengers.add(passenger)
        this.passengers = passengers
        this.notes = this@Booking.note
    }

    fun setIsStartTrip(isStartTrip: Boolean) {
        this.isStartTrip = isStartTrip
    }

    /**
     * Maps server status names to the numeric status, case-sensitively. Unknown or empty names
     * become 0 (NONE). It then sets isStartTrip, so callers must not set isStartTrip before
     * calling this.
     */
    fun setStatus(status: String) {
        this@Booking.status = when (status) {
            "offered" -> 1
            "engaged" -> 4
            "booked" -> 3
            "confirmed" -> 2
            "collecting" -> COLLECTING
            "delivering" -> DELIVERING
            "droppedOff" -> 5
            "delivered" -> 16
            "completed" -> 7
            "canceled" -> 10
            "noShow" -> 9
            "incident" -> 8
            "pre" -> PRE
            "arrived" -> ARRIVED
            "pending" -> 11
            "otwMerchant" -> OTW_MERCHANT
            "action" -> ACTION
            else -> 0
        }
        // The trip counts as started for any status outside none, offered, confirmed, pending, pre
        // and action. For example "engaged" gives 4 and true, and "offered" gives 1 and false.
        setIsStartTrip(!arrayOf(
            NONE, OFFERED,
            CONFIRM, PENDING,
            PRE, ACTION
        ).contains(this@Booking.status))
    }

    /**
     * Goes through BookTypeAdapter.serialize. The output carries only pickup, destination,
     * streetSharing and platform, not the full booking.
     */
    fun toJson(): String {
        val gSon = GsonBuilder()
            .registerTypeAdapter(Booking::class.java, BookTypeAdapter())
            .create()
        return gSon.toJson(this)
    }

    /**
     * Custom Gson adapter for Booking. deserialize reads the nested server layout field by field,
     * and serialize writes a small request body.
     */
    class BookTypeAdapter : JsonDeserializer<Booking>, JsonSerializer<Booking> {
        @Throws(JsonParseException::class)
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): Booking {
            // Every field starts from its declared default. The steps below run in a fixed order,
            // and later ones overwrite earlier ones.
            val book = Booking()
            book.isShareTimeout = false
            val jObject = json.asJsonObject
            // Each top-level field is copied only when its key exists, so an absent key keeps the
            // default rather than becoming null.
            if (jObject.has("code")) book.code = DialogUtils.getJsonElement(jObject, "code")?.asInt
            if (jObject.has("bookId")) book.bookId = DialogUtils.getJsonElement(jObject, "bookId")?.asString
            if (jObject.has("requestId")) book.requestId =
                DialogUtils.getJsonElement(jObject, "requestId")?.asString
            if (jObject.has("tripId")) book.tripId = DialogUtils.getJsonElement(jObject, "tripId")?.asString
            if (jObject.has("pricingType")) book.pricingType =
                DialogUtils.getJsonElement(jObject, "pricingType")?.asInt ?: 0
            if (jObject.has("pickUpOrder")) book.pickUpOrder =
                DialogUtils.getJsonElement(jObject, "pickUpOrder")?.asInt
            if (jObject.has("dropOffOrder")) book.dropOffOrder =
                DialogUtils.getJsonElement(jObject, "dropOffOrder")?.asInt
            if (jObject.has("fleetId")) book.fleetId = DialogUtils.getJsonElement(jObject, "fleetId")?.asString
            // A present but null status element becomes "", which setStatus maps to 0.
            if (jObject.has("status")) book.setStatus(DialogUtils.getJsonElement(jObject, "status")?.asString ?: "")
            if (jObject.has("offerInterval")) book.offerInterval = DialogUtils.getJsonElement(jObject, "offerInterval")?.asString
            if (jObject.has("bookFrom")) book.bookFrom = DialogUtils.getJsonElement(jObject, "bookFrom")
                ?.asString
            if (jObject.has("currencyISO")) book.currencyISO = DialogUtils.getJsonElement(jObject, "currencyISO")?.asString
            // A "currency" object's "iso" replaces any currencyISO read just above.
            DialogUtils.getJsonElement(jObject, "currency")?.asJsonObject?.let {
                book.currencyISO = DialogUtils.getJsonElement(it, "iso")?.asString
            }
            if (jObject.has("superHelper")) {
                book.superHelper = (DialogUtils.getJsonElement(
                    jObject,
                    "superHelper"
                )?.asBoolean == true
                )
            }

            // request
            DialogUtils.getJsonElement(jObject, "request")?.asJsonObject?.let { jsRequest ->
                if (jsRequest.has("note")) book.note = DialogUtils.getJsonElement(jsRequest, "note")?.asString
                // The request "type" key is read into bookType here and again into typeMode
                // further down.
                if (jsRequest.has("type")) book.bookType = DialogUtils.getJsonElement(jsRequest, "type")?.asInt ?: 0
                // A non-empty "notes" value replaces the "note" value read just above.
                DialogUtils.getJsonElement(jsRequest, "notes")?.asString?.let {
                    if (it.isNotEmpty()) book.note = it
                }
                if (jsRequest.has("promoValue")) book.promoValue = DialogUtils.getJsonElement(jsRequest, "promoValue")?.asString
                if (jsRequest.has("promoCustomerType")) book.promoCustomerType = DialogUtils.getJsonElement(jsRequest, "promoCustomerType")?.asString
                if (jsRequest.has("tip")) book.tip = DialogUtils.getJsonElement(jsRequest, "tip")?.asDouble ?: 0.0
                if (jsRequest.has("psgFleetId")) book.psgFleetId = DialogUtils.getJsonElement(jsRequest, "psgFleetId")?.asString
                if (jsRequest.has("paymentType")) book.paymentType = DialogUtils.getJsonElement(jsRequest, "paymentType")?.asInt
                if (jsRequest.has("pickUpTime")) book.pickUpTime = DialogUtils.getJsonElement(jsRequest, "pickUpTime")?.asString
                if (jsRequest.has("pickup")) book.pickup = Address.fromJson(DialogUtils.getJsonElement(jsRequest, "pickup"))
                if (jsRequest.has("destination")) book.destination = Address.fromJson(
                    DialogUtils.getJsonElement(
                        jsRequest,
                        "destination"
                    )
                )
                if (jsRequest.has("extraDestination")) book.extraDestination =
                    Address.fromJsonList(DialogUtils.getJsonElement(
                        jsRequest,
                        "extraDestination"
                    ))
                // Takes the first element of the vehicleType array. A vehicleTypeRequest string,
                // read next, replaces it.
                if (jsRequest.has("vehicleType")) book.vehicleType = DialogUtils.getJsonElement(jsRequest, "vehicleType")?.asJsonArray?.get(0)?.asString
                if (jsRequest.has("instructions")) {
                    val instructions1 = Gson()
                        .fromJson(DialogUtils.getJsonElement(jsRequest, "instructions"), Instruction::class.java)
                    book.instructions = instructions1
                }
                if (jsRequest.has("vehicleTypeRequest")) {
                    book.vehicleType = DialogUtils.getJsonElement(jsRequest, "vehicleTypeRequest")?.asString
                }
                if (jsRequest.has("vehicleTypeAppDisplayName")) {
                    book.vehicleTypeAppDisplayName = DialogUtils.getJsonElement(jsRequest, "vehicleTypeAppDisplayName")
                            ?.asString
                }
                // services and fleetServices write the same field. fleetServices wins when both
                // are non-empty.
                if (jsRequest.has("services")) {
                    val services = BookService.fromJsonList(DialogUtils.getJsonElement(jsRequest, "services"))
                    if (!services.isNullOrEmpty()) book.services = services
                }
                if (jsRequest.has("fleetServices")) {
                    val services = BookService.fromJsonList(DialogUtils.getJsonElement(jsRequest, "fleetServices"))
                    if (!services.isNullOrEmpty()) book.services = services
                }
                if (jsRequest.has("serviceActive")) book.isServiceActive = DialogUtils.getJsonElement(jsRequest, "serviceActive")?.asBoolean == true
                // Flight details are read only from request.moreInfo.flightInfo. Each key is
                // optional.
                DialogUtils.getJsonElement(jsRequest, "moreInfo")?.asJsonObject?.let {flightObj ->
                    val flightInfo: JsonObject? =
                        DialogUtils.getJsonElement(flightObj, "flightInfo")?.asJsonObject
                    if (flightInfo != null) {
                        if (flightInfo.has("flightNumber")) book.flightNumber = DialogUtils.getJsonElement(flightInfo, "flightNumber")?.asString
                        if (flightInfo.has("airline")) book.airline = DialogUtils.getJsonElement(flightInfo, "airline")?.asString
                        if (flightInfo.has("type")) book.type = DialogUtils.getJsonElement(flightInfo, "type")?.asInt
                        if (flightInfo.has("ident")) book.ident = DialogUtils.getJsonElement(flightInfo, "ident")?.asString
                        if (flightInfo.has("faFlightID")) book.faFlightID = DialogUtils.getJsonElement(flightInfo, "faFlightID")?.asString
                        if (flightInfo.has("departuretime")) book.departureTime =
                            DialogUtils.getJsonElement(flightInfo, "departuretime")?.asLong
                        if (flightInfo.has("arrivaltime")) book.arrivalTime =
                            DialogUtils.getJsonElement(flightInfo, "arrivaltime")?.asLong
                    }
                }
                if (jsRequest.has("hourly")) book.hourly = DialogUtils.getJsonElement(jsRequest, "hourly")?.asInt ?: 0
                if (jsRequest.has("packageRateName")) book.packageRateName = DialogUtils.getJsonElement(jsRequest, "packageRateName")?.asString
                if (jsRequest.has("type")) book.typeMode = DialogUtils.getJsonElement(jsRequest, "type")?.asInt ?: 0
                if (jsRequest.has("paxNumber")) book.paxNumber = DialogUtils.getJsonElement(jsRequest, "paxNumber")?.asInt

                if (jsRequest.has("luggageNumber")) book.luggageNumber = DialogUtils.getJsonElement(jsRequest, "luggageNumber")?.asInt
                DialogUtils.getJsonElement(jsRequest, "overviewPolyline")?.asJsonObject?.let {
                    book.overviewPolyline = DialogUtils.getJsonElement(it, "points")?.asString ?: ""
                }

                // The whole estimate.fare object is parsed into EtaFare, and selected values are
                // also copied into flat fields.
                DialogUtils.getJsonElement(jsRequest, "estimate")?.asJsonObject?.let {
                    DialogUtils.getJsonElement(it, "fare")?.asJsonObject?.let {
                        book.etaFare = Gson().fromJson(it, EtaFare::class.java)
                        if (it.has("etaFare")) book.fare = DialogUtils.getJsonElement(it, "etaFare")?.asDouble
                        if (it.has("totalWithoutPromo")) book.totalWithoutPromo = DialogUtils.getJsonElement(it, "totalWithoutPromo")?.asDouble
                        if (it.has("typeRate")) book.typeRate = DialogUtils.getJsonElement(it, "typeRate")?.asInt
                        if (it.has("shortTrip")) book.shortTrip = DialogUtils.getJsonElement(it, "shortTrip")?.asBoolean == true
                        if (it.has("remainingAmount")) book.remainingAmount = DialogUtils.getJsonElement(it, "remainingAmount")?.asDouble ?: 0.0
                        if (it.has("grossEarning")) book.grossEarning = DialogUtils.getJsonElement(it, "grossEarning")?.asDouble
                    }
                    // These read request.estimate, not offeredInfo, and fill the *Market fields.
                    if (it.has("estimateValue")) book.estimateMarket = DialogUtils.getJsonElement(it, "estimateValue")?.asDouble ?: 0.0
                    if (it.has("distanceValue")) book.distanceMarket = DialogUtils.getJsonElement(it, "distanceValue")?.asDouble ?: 0.0
                }
                // When promoInfo exists, this replaces the promoValue read from request.promoValue
                // with a signed display string. A null or missing type leaves it unchanged.
                DialogUtils.getJsonElement(jsRequest, "promoInfo")?.asJsonObject?.let {
                    val promoType =
                        if (it.has("type")) DialogUtils.getJsonElement(it, "type")?.asString
                        else null

                    // A missing or empty value becomes "0".
                    val promoValue =
                        if (it.has("value")) DialogUtils.getJsonElement(it, "value")?.asString
                            .let { value -> if (value.isNullOrEmpty()) "0" else value }
                        else "0"

                    val promoCurrencyISO =
                        if (it.has("currencyISO")) DialogUtils.getJsonElement(
                            it,
                            "currencyISO"
                        )?.asString
                        else null

                    // "amount" promos become a negative currency string, for example value "5"
                    // becomes "-" followed by CurrencyFormatter's output for 5.0. Any other
                    // non-null type becomes a percentage, for example "10" becomes "-10%".
                    if ("amount" == promoType)
                        book.promoValue =
                            String.format(
                                "-%s",
                                CurrencyFormatter.format(
                                    promoCurrencyISO,
                                    promoValue.toDouble()
                                )
                            )
                    else if (promoType != null)
                        book.promoValue = String.format("-%s%%", promoValue)
                }
                if (jsRequest.has("showFare")) book.showFare =
                    DialogUtils.getJsonElement(jsRequest, "showFare")?.asInt
            }

            // offeredInfo
            DialogUtils.getJsonElement(jObject, "offeredInfo")?.asJsonObject?.let {
                // offeredInfo supplies estimate, distance and the location used for lat and lng.
                if (it.has("estimateValue")) book.estimate =
                    DialogUtils.getJsonElement(it, "estimateValue")?.asDouble ?: 0.0
                if (it.has("distanceValue")) book.distance =
                    DialogUtils.getJsonElement(it, "distanceValue")?.asDouble ?: 0.0
                DialogUtils.getJsonElement(it, "location")?.asJsonObject?.let { location ->
                    if (location.has("lat")) book.lat =
                        DialogUtils.getJsonElement(location, "lat")?.asDouble ?: 0.0
                    if (location.has("lon")) book.lng =
                        DialogUtils.getJsonElement(location, "lon")?.asDouble ?: 0.0
                }
            }

            // engagedInfo
            DialogUtils.getJsonElement(jObject, "engagedInfo")?.asJsonObject?.let {
                // A first duration source. durationInfo and the dropped-off time calculation below
                // can overwrite it.
                if (it.has("duration")) book.duration =
                    DialogUtils.getJsonElement(it, "duration")?.asLong ?: 0L
            }

            // durationInfo
            DialogUtils.getJsonElement(jObject, "durationInfo")?.asJsonObject?.let {
                // Overwrites the engagedInfo duration when present.
                if (it.has("engaged")) book.duration =
                    DialogUtils.getJsonElement(it, "engaged")?.asLong ?: 0L
                // A positive "arrived" value moves status to ARRIVED (17) unless the mapped status
                // is already engaged or dropped off.
                if (it.has("arrived")) {
                    book.arrived = DialogUtils.getJsonElement(it, "arrived")?.asLong ?: 0L
                    if (book.arrived > 0L && !arrayOf(ENGAGED, DROPPED_OFF).contains(book.status)) book.status = 17
                }

                // Stored as countdownDuration.
                if (it.has("countdownNoshow")) book.countdownDuration = DialogUtils.getJsonElement(it, "countdownNoshow")?.asInt
            }

            // psgInfo
            DialogUtils.getJsonElement(jObject, "psgInfo")?.asJsonObject?.let {
                // An exception in any psgInfo step keeps the fields already set and skips the rest
                // of the block.
                try {
                    val firstName = DialogUtils.getJsonElement(it, "firstName")?.asString
                    val lastName = DialogUtils.getJsonElement(it, "lastName")?.asString
                    book.psgFirstName = firstName
                    book.psgLastName = lastName

                    if (it.has("creditInfo")) book.creditInfo = Gson().fromJson(DialogUtils.getJsonElement(it, "creditInfo"), CreditInfo::class.java)
                    if (it.has("phone")) book.psgPhone = DialogUtils.getJsonElement(it, "phone")?.asString

                    if (it.has("userId")) book.psgUserId = DialogUtils.getJsonElement(it, "userId")?.asString
                    if (it.has("avatar")) book.psgAvatar = DialogUtils.getJsonElement(it, "avatar")?.asString
                    if (it.has("rank")) book.rank = DialogUtils.getJsonElement(it, "rank")?.asInt ?: 0
                    if (it.has("shareLocation")) book.isShareLocation = DialogUtils.getJsonElement(it, "shareLocation")?.asBoolean == true
                    if (it.has("isUsingApp")) book.isUsingApp = DialogUtils.getJsonElement(it, "isUsingApp")?.asBoolean == true
                    if (it.has("voipAccount")) book.voipAccount = DialogUtils.getJsonElement(it, "voipAccount")?.asString
                    // Requires a non-empty array, then reads the elements at index 0 and 1 as the
                    // pair.
                    DialogUtils.getJsonElement(it, "geo")?.asJsonArray?.let { geo ->
                        if (geo.size() > 0) book.geo = doubleArrayOf(geo[0].asDouble, geo[1].asDouble)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            // drvInfo
            DialogUtils.getJsonElement(jObject, "drvInfo")?.asJsonObject?.let {
                // Only userId is read from drvInfo.
                if (it.has("userId")) book.driverUserId = DialogUtils.getJsonElement(it, "userId")?.asString
            }

            // drvCancel
            DialogUtils.getJsonElement(jObject, "drvCancel")?.asJsonObject?.let {
                // A driver cancel remaps status from its own status string. isStartTrip is then
                // forced true, overriding what setStatus just set.
                if (it.has("status")) {
                    book.canceled = 1
                    book.setStatus(DialogUtils.getJsonElement(it, "status")?.asString ?: "")
                    book.isStartTrip = true
                }
            }

            // calculate duration from pick-up and drop-off times when dropped off
            if (book.status == DROPPED_OFF) {
                // Runs only for status 5. Any parse failure is caught and leaves duration as set
                // earlier.
                try {
                    // The literal 'Z' in the pattern is matched as text. Both strings are parsed
                    // with the same formatter before subtracting.
                    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                    val time = jObject.getAsJsonObject("time")
                    val pickedUpTime = DialogUtils.getJsonElement(time, "pickUpTime")?.asString
                    val droppedOffTime = DialogUtils.getJsonElement(time, "droppedOff")?.asString
                    // Milliseconds between the two stamps. For example, picked up at 10:00:00.000
                    // and dropped off at 10:25:30.000 gives 1,530,000.
                    if (pickedUpTime != null && droppedOffTime != null) book.duration = sdf.parse(droppedOffTime)!!.time - sdf.parse(pickedUpTime)!!.time
                } catch (ignored: Exception) {
                }
            }

            // time
            DialogUtils.getJsonElement(jObject, "time")?.asJsonObject?.let {
                // Any non-empty arriving stamp marks the job as arriving.
                if (it.has("arriving")) {
                    if (!DialogUtils.getJsonElement(it, "arriving")?.asString.isNullOrEmpty()) book.isArriving = true
                }
                if (it.has("arrived")) {
                    // As with durationInfo, a non-empty arrived time moves status to 17 only when
                    // the job is not already engaged or dropped off.
                    if (!DialogUtils.getJsonElement(it, "arrived")?.asString.isNullOrEmpty() && !arrayOf(ENGAGED, DROPPED_OFF).contains(book.status)) book.status = 17
                }
                // When both created and engaged are present, createdTime keeps the engaged stamp
                // because it is written second.
                if (it.has("created")) book.createdTime = DialogUtils.getJsonElement(it, "created")?.asString
                if (it.has("engaged")) book.createdTime = DialogUtils.getJsonElement(it, "engaged")?.asString
                if (it.has("droppedOff")) book.droppedOffTime = DialogUtils.getJsonElement(it, "droppedOff")?.asString
            }

            // corporate
            DialogUtils.getJsonElement(jObject, "corporateInfo")?.asJsonObject?.let {
                if (it.has("corporateId")) book.corporateId = DialogUtils.getJsonElement(it, "corporateId")?.asString
                if (it.has("isAirline")) book.isAirline = DialogUtils.getJsonElement(it, "isAirline")?.asBoolean == true
            }

            // Missing reservation or dispatchRideSharing keys give false.
            book.isReservation = DialogUtils.getJsonElement(jObject, "reservation")?.asBoolean ?: false
            book.isDispatchRideSharing = DialogUtils.getJsonElement(jObject, "dispatchRideSharing")?.asBoolean == true

            // preMode
            if (jObject.has("preMode")) book.preMode = DialogUtils.getJsonElement(jObject, "preMode")?.asString
            // intercityInfo is parsed with plain Gson, so the isIntercity check still depends on
            // tripId.
            if (jObject.has("intercityInfo")) book.intercityInfo = Gson().fromJson(
                DialogUtils.getJsonElement(
                    jObject,
                    "intercityInfo"
                ), IntercityInfo::class.java)

            // These top-level payment and promo keys fill the *InterFinish fields only.
            if (jObject.has("totalCharged")) book.totalChargedInterFinish = DialogUtils.getJsonElement(jObject, "totalCharged")?.asDouble
            if (jObject.has("paymentType")) book.paymentTypeInterFinish = DialogUtils.getJsonElement(jObject, "paymentType")?.asInt
            if (jObject.has("promoAmount")) book.promoAmountInterFinish = DialogUtils.getJsonElement(jObject, "promoAmount")?.asDouble
            if (jObject.has("promoCustomerType")) book.promoCustomerTypeInterFinish = DialogUtils.getJsonElement(jObject, "promoCustomerType")?.asString
            // deliveryInfo
            if (jObject.has("deliveryInfo")) book.deliveryInfo = Gson().fromJson(
                DialogUtils.getJsonElement(
                    jObject,
                    "deliveryInfo"
                ), DeliveryInfo::class.java)
            // Replaces the "transport" default only when the key exists. A null value falls back
            // to "transport".
            if (jObject.has("jobType")) {
                book.jobType = DialogUtils.getJsonElement(jObject, "jobType")?.asString ?: "transport"
            }

            // Changes isMultiPoints only when the element reads as a non-null boolean.
            DialogUtils.getJsonElement(jObject, "isMultiPoints")?.asBoolean?.let {
                book.isMultiPoints = it
            }

            // deliveryInfo survives only when the top-level "delivery" flag is true. That flag
            // therefore decides isDelivery and, through it, isTransport and isChauffeur.
            if (DialogUtils.getJsonElement(jObject, DELIVERY)?.asBoolean != true) book.deliveryInfo = null

            book.marketplace = DialogUtils.getJsonElement(jObject, "marketplace")?.asBoolean == true
            // A missing key stores 1, and the sound getter also turns a stored 0 into 1.
            book.sound = DialogUtils.getJsonElement(jObject, "sound")?.asInt ?: 1

            // Stops are replaced on every parse. A missing key leaves puPoints or doPoints null,
            // which both list builders treat as no stops.
            book.puPoints = DialogUtils.getJsonElement(jObject, "puPoints")?.let { BookStopUtils.parseStops(it) }
            book.doPoints = DialogUtils.getJsonElement(jObject, "doPoints")?.let { BookStopUtils.parseStops(it) }

            // Parsed with StreetSharing.fromJson from the raw element.
            if (jObject.has("streetSharing"))
                book.streetSharing = StreetSharing.fromJson(jObject["streetSharing"])

            // Parsed with plain Gson into DriverBalance.
            if (jObject.has("driverBalance")) {
                book.driverBalance = Gson().fromJson(DialogUtils.getJsonElement(jObject, "driverBalance"), DriverBalance::class.java)
            }

            return book
        }

        /**
         * Ignores the passed context and writes pickup, optional destination and optional
         * streetSharing with a plain Gson. A null pickup is still written under "pickup".
         */
        override fun serialize(
            book: Booking,
            typeOfSrc: Type,
            context: JsonSerializationContext
        ): JsonElement {
            val gson = Gson()
            val o = JsonObject()
            o.add("pickup", gson.toJsonTree(book.pickup))

            // optional field
            if (book.destination != null) o.add("destination", gson.toJsonTree(book.destination))
            if (book.streetSharing != null) o.add("streetSharing", gson.toJsonTree(book.streetSharing))

            // Every serialized booking carries platform "Android".
            o.addProperty("platform", "Android")
            return o
        }
    }

    var goodPhotos: ArrayList<String>? = null

    /**
     * Several constants share a number across groups. For example 4 is ENGAGED, COMPLETE and
     * CORPORATE, 16 is DELIVERED and CASH_BY_SENDER, and 17 is ARRIVED and CASH_BY_RECIPIENT. A
     * value's meaning depends on whether it is compared with status or with paymentType.
     */
    companion object BookCompanion {
        // status book
        const val OFFERED = 1 // offer job
        const val ACCEPTED = 19 // accept job
        const val UPDATE = 1
        const val ADD = 2
        const val COMPLETE = 4
        const val CONTINUE = 3
        const val NONE = 0
        const val ACTION = 12
        const val B_INCIDENT = 8
        /**
         * setStatus never produces these negative values. It maps "incident" to 8 (B_INCIDENT) and
         * "canceled" to 10 (B_CANCELED).
         */
        const val INCIDENT = -2
        const val CANCEL = -1
        const val COMPLETED = 7
        const val CORPORATE = 4
        const val BOOKED = 3
        const val CONFIRM = 2
        const val B_CANCELED = 10
        const val PENDING = 11
        const val PRE = 13
        const val ENGAGED = 4
        const val RECEIVED = 5

        // Payment type
        const val NO_SHOW = 9
        /**
         * Payment codes are compared with paymentType by isOfflinePayment and paymentLabelRes.
         */
        const val CASH = 1
        const val PERSONAL = 2
        const val PARTNER_CARD = 3
        const val DIRECT_BILLING = 5
        const val FLEET_CARD = 6
        const val PRE_PAID = 7
        const val QR_CODE = 8
        const val APPLE_PAY = 9
        const val DMC_CARD = 12

        const val DELIVERING = 14
        const val COLLECTING = 15
        const val ARRIVED = 17
        const val OTW_MERCHANT = 18

        const val DROPPED_OFF = 5
        const val STOPPED = 6
        const val DELIVERED = 16

        /**
         * Cash paid by sender or recipient counts as offline in isOfflinePayment and shows the
         * cash label.
         */
        const val CASH_BY_SENDER = 16
        const val CASH_BY_RECIPIENT = 17

        const val VIPPS = 20
        const val PAX_WALLET = 13
        const val TNG_WALLET = 14
        const val EXTERNAL_WALLET = 21

        // booking source and job types
        const val CAR_HAILING = "Car-hailing"
        const val STREET_SHARING = "streetSharing"
        const val DELIVERY = "delivery"
        const val FOOD = "food"
        const val MART = "mart"

        /**
         * Maps a payment code to its label resource. Null or unknown codes return 0, so callers
         * must treat 0 as no label. The three wallet codes share one label.
         */
        fun paymentLabelRes(paymentType: Int?): Int {
            return when (paymentType) {
                CASH, CASH_BY_SENDER, CASH_BY_RECIPIENT -> R.string.cash
                PERSONAL -> R.string.personal_card
                PARTNER_CARD -> R.string.partner_card
                CORPORATE -> R.string.corporate_card
                DIRECT_BILLING -> R.string.direct_invoicing
                FLEET_CARD -> R.string.external_card
                PRE_PAID -> R.string.corporate_prepaid
                QR_CODE -> R.string.qr_code
                APPLE_PAY -> R.string.apple_pay
                DMC_CARD -> R.string.credit_external
                PAX_WALLET, VIPPS, EXTERNAL_WALLET -> R.string.wallet
                TNG_WALLET -> R.string.tng_ewallet
                else -> 0
            }

        }

        /**
         * Parses any.toString() as a single booking through BookTypeAdapter. Malformed text
         * surfaces as Gson's parse exceptions.
         */
        fun fromJson3(any: Any): Booking {
            val gSon = GsonBuilder()
                .registerTypeAdapter(Booking::class.java, BookTypeAdapter())
                .create()
            return gSon.fromJson(any.toString(), Booking::class.java)
        }

        /**
         * Parses any.toString() as a JSON array, and each element goes through
         * BookTypeAdapter.deserialize.
         */
        fun fromJsonList(any: Any): List<Booking>? {
            val gSon = GsonBuilder()
                .registerTypeAdapter(Booking::class.java, BookTypeAdapter())
                .create()
            return gSon.fromJson(any.toString(), object : TypeToken<List<Booking>>() {}.type)
        }
    }
}
