/*
 * Sends the driver app's server calls over two transports: HTTP through menuApi and appApi, and
 * named events through the socket client. HTTP URLs are built on each call from the base, driver
 * or report host stored in dbSource, or from a host the caller passes in. Most HTTP calls run
 * inside retryIO. When the server answers with an "invalid_request" error, retryIO starts
 * refreshToken, waits, and makes the call once more. refreshToken uses a job guard kept in the
 * companion and sends an empty map to requestAccessToken, which fills in credentials from the
 * stored driver info. Only referUser opens the socket itself before emitting; every other emit
 * method uses whatever connection connectSocket has set up.
 */
package unnamed

import android.content.Context
import android.location.Location
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.HttpException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Scoped as one injected instance, so every injection point shares one socket client and one
 * dbSource handle. The refresh guard is still kept in the companion rather than on the instance.
 */
@Singleton
class RemoteDataSource @Inject constructor(
    private val menuApi: MenuApi,
    private val appApi: AppApi,
    private val gson: Gson,
    private val socket: SocketClient,
    private val dbSource: SqlPersistentStore,
    private val context: Context
) {

    companion object {
        /**
         * Kept in the companion so the in-flight guard is shared even if more than one instance is
         * ever created; refreshToken reads and writes it while holding the companion's lock, so
         * callers racing on different threads launch only one refresh at a time.
         */
        private var refreshJob: Job? = null

        /** The fixed remote-config host (scheme and host) that getConfigRemote asks by default. */
        const val REMOTE_CONFIG_HOST = "https://remote-config.example"

        /**
         * System property that points getConfigRemote at another host, e.g.
         * "http://127.0.0.1:8080" for a run or a test against a local server.
         */
        const val REMOTE_CONFIG_HOST_PROPERTY = "remoteConfig.host"

        /** The remote-config host in force: the property when set, else REMOTE_CONFIG_HOST. */
        fun remoteConfigHost(): String =
            System.getProperty(REMOTE_CONFIG_HOST_PROPERTY)
                ?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }
                ?: REMOTE_CONFIG_HOST
    }

    /**
     * Like the other socket wrappers here, this emits the JSON payload under a fixed event name
     * and decodes the reply into the class passed. Socket wrappers are not run through retryIO, so
     * its token refresh never applies on this path.
     */
    suspend fun cancelTripIntercity(json: JSONObject): CancelTripResponse {
        return socket.emitOnAsync("cancelTripIntercity", json, CancelTripResponse::class.java)
    }

    /**
     * Uses the driver host, not the base host. It sends the stored access token as "Token
     * <value>", so a token "abc" becomes "Token abc", along with the current locale. The token is
     * read inside the retried block, so each attempt reads it from dbSource again.
     */
    suspend fun getMenu(menuId: String, currencyISO: String) = retryIO {
        menuApi.getMenuItems("${getDriverUrl()}/menu/$menuId",
            currencyISO,
            String.format("Token %s", dbSource.getAccessToken()),
            LocaleUtils.currentLocale(context)
        )
    }

    suspend fun startTrip(json: JSONObject): ErrorResponse {
        return socket.emitOnAsync("startTrip", json, ErrorResponse::class.java)
    }

    suspend fun changePassword(json: JSONObject): ChangePasswordResponse {
        return socket.emitOnAsync("changePassword", json, ChangePasswordResponse::class.java)
    }

    /**
     * Same driver host, token string and locale as getMenu; the caller supplies the query map.
     */
    suspend fun getMenuDetail(queries: HashMap<String, Any>) = retryIO {
        menuApi.getItemsOutputData("${getDriverUrl()}/item/get_items_output_data",
            queries,
            String.format("Token %s", dbSource.getAccessToken()),
            LocaleUtils.currentLocale(context))
    }

    /**
     * Not suspending and returns nothing: the cancel goes straight to the socket client and no
     * reply is awaited here.
     */
    fun cancelBook(bookId: String) {
        socket.cancelBook(bookId)
    }

    /**
     * The same event name and result type are used either way. isCall true sends through
     * emitOnAsync, and false through emitWoeAsync. The result is nullable, so callers must handle
     * a missing balance.
     */
    suspend fun checkDriverBalance(
        json: JSONObject,
        isCall: Boolean
    ): DriverBalance? {
        return if (isCall)
            socket.emitOnAsync("checkDriverBalance", json, DriverBalance::class.java)
        else
            socket.emitWoeAsync("checkDriverBalance", json, DriverBalance::class.java)
    }

    /**
     * Fills in and sends the caller's own map, so the caller sees the added credentials
     * afterwards; refreshToken passes a new empty map. The request is not wrapped in retryIO, so
     * an "invalid_request" from the token endpoint goes to the caller and does not start another
     * refresh.
     */
    suspend fun requestAccessToken(map: HashMap<String, Any>) : TokenResponse {
        // Credentials are added only when user info is stored; with none, the map is sent exactly
        // as the caller passed it, which for refreshToken means an empty body. A sign-in link's code
        // (authorization_code) names its driver itself: the stored one's credentials don't go with it.
        dbSource.getDriverInfo()?.takeIf { map["grant_type"] != "authorization_code" }?.let { userInfo ->
            // login type 1 signs in with user name and password
            if (dbSource.getLoginType() == 1) {
                // Missing user name or password become empty strings. The map holds non-null Any
                // values, so null could not be stored.
                map["username"] = userInfo.userName ?: ""
                map["password"] = userInfo.password ?: ""
                map["grant_type"] = "password"
            } else {
                // The phone entry is added only when phoneFormat exists. It is a nested map such
                // as {"number": ..., "country": ...}, with nulls again replaced by empty strings.
                userInfo.phoneFormat?.let {
                    val phone = HashMap<String, Any>()
                    phone["number"] = it.number ?: ""
                    phone["country"] = it.country ?: ""
                    map["phone"] = phone
                }
                map["grant_type"] = "device_token"
            }
            // Set for both grant types.
            map["device_token"] = userInfo.imei ?: ""
            val clientId = BankForm.clientId(userInfo.fleetId)
            val clientSecrets = dbSource.getClientCredentials()
            // getClientCredentials must return at least two entries. When the second is null or
            // empty, the secret is derived from clientId instead. The !! only runs after that
            // entry has been checked to be non-empty.
            val clientSecret = if (clientSecrets[1].isNullOrEmpty()) BankForm.clientSecret(clientId) else clientSecrets[1]!!
            map["client_id"] = clientId
            map["client_secret"] = clientSecret
        }
        // Built from the stored base URL when the request is made, so a token request is only as
        // current as the saved server response.
        val grantUrl = "${getBaseUrl()}/oauth/app/token"

        return appApi.requestToken(grantUrl, map)
    }

    suspend fun streetSharing(json: JSONObject): ResultHolder {
        return socket.emitOnAsync("streetSharing", json, ResultHolder::class.java)
    }

    /**
     * Base host, version 3 API, retried through retryIO like the other map-based calls.
     */
    suspend fun checkBankingStatus(
        queries: HashMap<String, Any>
    ) = retryIO {
        appApi.checkStripeAchToken("${getBaseUrl()}/api/v3/check_stripe_ACHToken", queries)
    }

    suspend fun getPosition(json: JSONObject): Any? {
        return socket.emitOnAsync("getPosition", json, Any::class.java)
    }

    suspend fun startTripIntercity(json: JSONObject): TripStartIntercityResponse {
        return socket.emitOnAsync("startTripIntercity", json, TripStartIntercityResponse::class.java)
    }

    /**
     * Not wrapped in retryIO and takes the host from the caller rather than from dbSource, so it
     * can run before any server has been stored.
     */
    suspend fun checkFleetCode(
        baseUrl: String,
        fleetId: String,
        countryCode: String?,
        currentLocation: Location?,
        packageName: String?
    ) : ServerResponse {
        val map = HashMap<String, Any>()
        map["fleetId"] = fleetId
        // Optional fields are left out of the map when null or empty, not sent as empty values.
        if (!countryCode.isNullOrEmpty()) map["countryCode"] = countryCode
        if (!packageName.isNullOrEmpty()) map["appName"] = packageName
        map["platform"] = "android"
        // Coordinates go longitude first: a location at latitude 10.0, longitude 106.0 is sent as
        // [106.0, 10.0].
        currentLocation?.let { map["geo"] = doubleArrayOf(it.longitude, it.latitude) }
        val fleetResponse = appApi.getFleetInfo("$baseUrl/api/fleet/info", map)
        // Global zones are saved for any response that comes back, even one whose returnCode is
        // not 200. If the HTTP call throws, nothing is saved and the exception reaches the caller.
        dbSource.saveGlobalZones(fleetResponse.globalZones)
        // The server response is stored under the returned fleetId and the baseUrl passed in, and
        // only when returnCode is 200.
        if (fleetResponse.returnCode == 200) {
            dbSource.saveServerResponse(fleetResponse.fleetId, baseUrl, fleetResponse)
        }
        return fleetResponse
    }

    /**
     * Report host rather than base host; the same applies to every call built on getReportUrl.
     */
    suspend fun getReceipt(queries: HashMap<String, Any>) = retryIO {
        appApi.listTicketsByDriverAndStatus("${getReportUrl()}/api/v1/report/list-tickets-by-driver-and-status",
            queries)
    }

    /**
     * Reads the socket client's state with no I/O.
     */
    fun getSocketStatus() : AbstractSocketClient.ConnectionState {
        return socket.currentConnectionState
    }

    /**
     * The second argument is always the fixed string "all".
     */
    suspend fun checkIntercity() = retryIO {
        appApi.getIntercityNotifications("${getBaseUrl()}/api/v3/intercity/notifications",
            "all")
    }

    suspend fun ticketDetail(json: JSONObject): ReceiptResponse {
        return socket.emitOnAsync("ticketDetail", json, ReceiptResponse::class.java)
    }

    suspend fun addWaypoint(json: JSONObject): TripUpdate? {
        return socket.emitOnAsync("addWaypoint", json, TripUpdate::class.java)
    }

    suspend fun checkIntercityInList() = retryIO {
        appApi.getIntercityRouteNotifications("${getBaseUrl()}/api/v3/intercity/route-notifications")
    }

    suspend fun getReferralHistoryNew(queries: HashMap<String, Any>) = retryIO {
        appApi.getAppReferralHistory("${getReportUrl()}/api/v1/report/app-referral-history",
            queries)
    }

    suspend fun topUpForPax(queries: HashMap<String, Any>) = retryIO {
        appApi.topUpPax("${getBaseUrl()}/api/v3/driver_topup_pax", queries)
    }

    suspend fun checkRequiredFields(queries: HashMap<String, Any>) = retryIO {
        appApi.getRequiredFields("${getBaseUrl()}/api/v2/get_required_fields", queries)
    }

    suspend fun getReferralReport(queries: HashMap<String, Any>) = retryIO {
        appApi.getReferralEarning("${getReportUrl()}/api/v1/report/referral-earning",
            queries)
    }

    suspend fun topUpGCash(queries: HashMap<String, Any>) = retryIO {
        appApi.topUpByWallet("${getBaseUrl()}/api/v3/topup_by_wallet",
            queries)
    }

    /**
     * Uses emitWooAsync, unlike most events here, which use emitOnAsync.
     */
    suspend fun complete(json: JSONObject) : Any? {
        return socket.emitWooAsync("complete", json, Any::class.java)
    }

    suspend fun getReport(queries: HashMap<String, Any>) = retryIO {
        appApi.listTicketsByDriver("${getReportUrl()}/api/v1/report/list-tickets-by-driver",
            queries)
    }

    suspend fun topupDriverBalance(json: JSONObject) : TopupDriverBalanceResponse {
        return socket.emitOnAsync("topupDriverBalance", json, TopupDriverBalanceResponse::class.java)
    }

    fun connectSocket(server: String?) {
        // Returns early while already connected, so calling this again with a different server
        // does not switch hosts; disconnectSocket must come first. With no server stored (null or
        // empty) there is nothing to connect to.
        if (socket.isStateConnected || server.isNullOrEmpty()) return
        // Each connect passes the injected gson and a new default SocketOptions.
        socket.connect(server, gson, SocketOptions())
    }

    suspend fun getReportSettlement(queries: HashMap<String, Any>) = retryIO {
        appApi.getReportSettlement(
            "${getReportUrl()}/api/v1/report/get-report-settlement",
            queries)
    }

    suspend fun trackNotify(queries: HashMap<String, Any>) = retryIO {
        appApi.notificationTracking("${getBaseUrl()}/api/notification_tracking", queries)
    }

    suspend fun cabHailing(json: JSONObject): Booking? {
        return socket.emitOnAsync("cabHailing", json, Booking::class.java)
    }

    /**
     * The route id goes in the path; number and tripType are passed to the API as separate
     * arguments.
     */
    suspend fun getRouteDetail(id: String, number: Int, tripType: String)
    = retryIO {
        appApi.getRouteDetail("${getBaseUrl()}/api/v3/intercity/routes/$id",
            number, tripType)
    }

    /**
     * The caller supplies the full URL, so no stored host is used.
     */
    suspend fun translate(
        url: String,
        to: String,
        input: String,
        fleetId: String,
        userId: String
    ) = retryIO {
        appApi.translate(url, to, input, fleetId, userId)
    }

    suspend fun deleteListCreditToken(json: JSONObject): DeleteCreditTokenResponse {
        return socket.emitOnAsync("deleteListCreditToken", json, DeleteCreditTokenResponse::class.java)
    }

    suspend fun getSosPhoneNumber(json: JSONObject): SosResponse {
        return socket.emitOnAsync("getSOSPhoneNumber", json, SosResponse::class.java)
    }

    suspend fun updateBankingInfo(queries: HashMap<String, Any>) = retryIO {
        appApi.updateBankProfile("${getBaseUrl()}/api/v3/update_bank_profile", queries)
    }

    suspend fun deleteListInbox(json: JSONObject): Any? {
        return socket.emitOnAsync("deleteListInbox", json, Any::class.java)
    }

    /**
     * Read from dbSource on every call, not cached here, so a newly saved server response affects
     * the next request built on it.
     */
    fun getBaseUrl() = dbSource.baseUrl()

    suspend fun updateContact(queries: HashMap<String, Any>) = retryIO {
        appApi.updateEmergencyContact("${getBaseUrl()}/api/v3/emergency/update_contact",
            queries)
    }

    suspend fun deliveryCollect(json: JSONObject): ReturnResponse {
        return socket.emitOnAsync("delivery_collect", json, ReturnResponse::class.java)
    }

    /**
     * Read from dbSource each time, like getBaseUrl; only the menu calls use it.
     */
    fun getDriverUrl() = dbSource.driverUrl()

    suspend fun updateBDestination(json: JSONObject): UpdateDestinationResponse {
        return socket.emitOnAsync("updateBDestination", json, UpdateDestinationResponse::class.java)
    }

    suspend fun deliveryComplete(json: JSONObject): DeliveryCompleteResponse {
        return socket.emitOnAsync("delivery_complete", json, DeliveryCompleteResponse::class.java)
    }

    /**
     * Read from dbSource each time; the report, settlement, inbox and history calls are built on
     * it.
     */
    fun getReportUrl() = dbSource.reportUrl()

    suspend fun updateDeviceToken(json: JSONObject) : Any? {
        return socket.emitOnAsync("updateDeviceToken", json, Any::class.java)
    }

    suspend fun deliveryDeliver(json: JSONObject): ReturnResponse? {
        return socket.emitOnAsync("delivery_deliver", json, ReturnResponse::class.java)
    }

    suspend fun getSettingMarketPlace(queries: HashMap<String, Any>) = retryIO {
        appApi.getFilterSetting("${getBaseUrl()}/api/v3/marketplace/filter_setting", queries)
    }

    suspend fun updateDispatchAssociate(queries: HashMap<String, Any>) = retryIO {
        appApi.associateDispatch("${getBaseUrl()}/api/v3/associate-dispatch", queries)
    }

    /**
     * Needed before connectSocket can move to another host, because connectSocket returns early
     * while a connection is up.
     */
    fun disconnectSocket() {
        socket.disconnect()
    }

    suspend fun getSettlementReport(queries: HashMap<String, Any>) = retryIO {
        appApi.getSettlementHistory("${getReportUrl()}/api/v1/report/get-settlement-history",
            queries)
    }

    suspend fun updateDriverLocation(queries: HashMap<String, Any>) = retryIO {
        appApi.driverLocation("${getBaseUrl()}/api/location/f1", queries)
    }

    suspend fun driverCancel(json: JSONObject) : Any? {
        return socket.emitWooAsync("driver_cancel", json, Any::class.java)
    }

    suspend fun getShortLinkShare(queries: HashMap<String, Any>) = retryIO {
        appApi.getDeeplink("${getBaseUrl()}/api/v3/deeplink", queries)
    }

    suspend fun sendF1Event(json: JSONObject) : Any? {
        return socket.emitWoeAsync("f1", json, Any::class.java)
    }

    suspend fun editReferralCode(queries: HashMap<String, Any>) = retryIO {
        appApi.editReferralCode("${getBaseUrl()}/api/v3/referral/edit_code", queries)
    }

    suspend fun getStreetSharingEta(queries: HashMap<String, Any>) = retryIO {
        appApi.getEtaFareSharing("${getBaseUrl()}/api/v3/eta/eta_fare_sharing",
            queries)
    }

    /**
     * The host is a parameter rather than getBaseUrl, so the caller decides which server is told
     * about the edited code.
     */
    suspend fun updateKeyReferralEdited(queries: HashMap<String, Any>, server: String) = retryIO {
        appApi.editedReferralCode("${server}/api/v3/referral/edited_code", queries)
    }

    suspend fun getAboutSetting(queries: HashMap<String, Any>) = retryIO {
        appApi.getAboutContent("${getBaseUrl()}/api/v3/about/get_content",
            queries)
    }

    suspend fun getTripDetail(id: String) = retryIO {
        appApi.getIntercityTrip("${getBaseUrl()}/api/v3/intercity/trips/$id")
    }

    suspend fun updateOnTheWayDistance(jsonObject: JSONObject) : Any? {
        return socket.emitWoeAsync("updateOnTheWayDistance", jsonObject, Any::class.java)
    }

    suspend fun getBanners(queries: HashMap<String, Any>) = retryIO {
        appApi.getBannerAds("${getBaseUrl()}/api/v3/setting/get_banner_ads",
            queries)
    }

    /**
     * The only emit method that connects first. connectSocket does nothing when already connected,
     * so this connects only when needed, using the stored base URL.
     */
    suspend fun referUser(json: JSONObject): ReferUserResponse {
        connectSocket(getBaseUrl())
        return socket.emitWoaAsync("refer_user", json, ReferUserResponse::class.java)
    }

    /**
     * The payload is a plain String, not a JSONObject like the other events.
     */
    suspend fun setVehicle(vehicle: String): SetVehicleResponse {
        return socket.emitOnAsync("setVehicle", vehicle, SetVehicleResponse::class.java)
    }

    suspend fun getBonusTopUp(queries: HashMap<String, Any>) = retryIO {
        appApi.checkBonusTopUp("${getBaseUrl()}/api/v3/check_bonus_top_up"
            , queries)
    }

    /**
     * Not wrapped in retryIO, so an "invalid_request" error reaches the caller as the raw
     * HttpException. The url argument is passed to the API alongside the fixed endpoint.
     */
    suspend fun getDefaultTopUpValue(url: String) =
        appApi.getDefaultValueTopUp("${getBaseUrl()}/api/setting/default_value_topup", url)

    suspend fun updateStatusSetting(queries: HashMap<String, Any>) = retryIO {
        appApi.toggleIncomingJob("${getBaseUrl()}/api/v3/toggle-incoming-job", queries)
    }

    suspend fun getBook(queries: HashMap<String, Any>) = retryIO {
        appApi.getBookingInfo("${getBaseUrl()}/api/v3/booking/get_info", queries)
    }

    suspend fun getWalletBalance(queries: HashMap<String, Any>) = retryIO {
        appApi.getWalletInfo("${getBaseUrl()}/api/v3/get_wallet_info", queries)
    }

    suspend fun editProfile(json: JSONObject): EditProfileResponse {
        return socket.emitOnAsync("editProfile", json, EditProfileResponse::class.java)
    }

    suspend fun getBookingMarketPlace(queries: HashMap<String,Any>) = retryIO {
        appApi.getMarketplaceBookings("${getBaseUrl()}/api/v3/marketplace/get_bookings", queries)
    }

    fun isSocketConnected() = socket.isStateConnected

    /**
     * The image part goes before the description, matching the parameter order.
     */
    suspend fun uploadDeliveryImage(part: MultipartBody.Part, description: RequestBody,) = retryIO {
        appApi.uploadDelivery("${getBaseUrl()}/api/v3/delivery/upload", part, description)
    }

    suspend fun getBookingsFinished(id: String) = retryIO {
        appApi.getFinishedTrips("${getBaseUrl()}/api/v3/intercity/finishedtrips/$id")
    }

    suspend fun joinQueue(json: JSONObject) : JoinQueueResponse {
        return socket.emitOnAsync("joinQueue", json, JoinQueueResponse::class.java)
    }

    suspend fun uploadDocumentStripe(queries: HashMap<String, Any>) = retryIO {
        appApi.getGatewayFileId("${getBaseUrl()}/api/v3/gateway_file_id", queries)
    }

    /**
     * An anonymous TypeToken subclass keeps the element type List<LicensePlate> at runtime. A
     * plain class literal would lose it to erasure, and the elements would not be decoded as
     * LicensePlate.
     */
    suspend fun getCars(json: JSONObject): List<LicensePlate> {
        val type = object : TypeToken<List<LicensePlate>>() {}.type
        return socket.emitOnAsync("getCars", json, type)
    }

    suspend fun leaveQueue(json: JSONObject): LeaveQueueResponse {
        return socket.emitOnAsync("leaveQueue", json, LeaveQueueResponse::class.java)
    }

    /**
     * The API receives requestBody before part, the reverse of this method's parameter order.
     */
    suspend fun uploadImageChat(part: MultipartBody.Part, requestBody: RequestBody,) = retryIO {
        appApi.uploadChatImage("${getBaseUrl()}/api/v3/chat/upload", requestBody, part)
    }

    suspend fun acceptBooking(queries: HashMap<String, Any>) = retryIO {
        appApi.acceptMarketplaceBooking("${getBaseUrl()}/api/v3/marketplace/accept_booking", queries)
    }

    suspend fun getCashWalletHistory(queries: HashMap<String, Any>) = retryIO {
        appApi.getTransactionHistory("${getReportUrl()}/api/v1/report/transaction-history", queries)
    }

    suspend fun loadMessage(bookId: String) = retryIO {
        appApi.getChatLog("${getBaseUrl()}/api/v3/logchat", bookId)
    }

    suspend fun verifyFaceMask(part: MultipartBody.Part) = retryIO {
        appApi.checkFacemask("${getBaseUrl()}/api/v3/setting/check_facemask", part)
    }

    /**
     * isPreOrder picks the endpoint: true posts to booking/accept_pre, false to booking/accept.
     * Each branch has its own retryIO block.
     */
    suspend fun acceptJob(queries: HashMap<String, Any>, isPreOrder: Boolean) = if (isPreOrder)
            retryIO {
                appApi.acceptPreBooking("${getBaseUrl()}/api/v3/booking/accept_pre", queries)
            }
        else
            retryIO {
                appApi.acceptJobBooking("${getBaseUrl()}/api/v3/booking/accept", queries)
            }

    suspend fun getCashWalletInfo(queries: HashMap<String, Any>) = retryIO {
        appApi.getCashWalletInfo("${getBaseUrl()}/api/v3/cash_wallet_info",
            queries)
    }

    /**
     * Not retried, so HTTP errors reach the caller unconverted.
     */
    suspend fun getLogLevel(url: String) =
        appApi.getLogLevel("${getBaseUrl()}/api/log_level", url)

    suspend fun withdraw(queries: HashMap<String, Any>) = retryIO {
        appApi.withdrawRequest("${getBaseUrl()}/api/v3/withdrawal_request",
            queries)
    }

    /**
     * Socket counterpart of acceptJob: isPreOrder chooses the "acceptPre" or "accept" event, with
     * the same reply type.
     */
    suspend fun accept(json: JSONObject, isPreOrder: Boolean): AcceptBookResponse = if (isPreOrder)
            socket.emitOnAsync("acceptPre", json, AcceptBookResponse::class.java)
        else
            socket.emitOnAsync("accept", json, AcceptBookResponse::class.java)

    suspend fun getClientSecret(queries: HashMap<String, Any>) = retryIO {
        appApi.getClientSecret("${getBaseUrl()}/api/v3/payment/get_client_secret", queries)
    }

    /**
     * Returns at once and launches the login on a new IO scope that is not kept, so nothing here
     * can cancel it. Results reach the caller only through the listener.
     */
    fun login(queries: JSONObject, listener: SocketListener?) {
        CoroutineScope(Dispatchers.IO).launch {
            socket.loginSocket(queries, listener)
        }
    }

    suspend fun acceptTrip(queries: HashMap<String, Any>) = retryIO {
        appApi.acceptIntercityTrip("${getBaseUrl()}/api/v3/intercity/accept_trip", queries)
    }

    /**
     * For example, appId "driver" with no property set fetches REMOTE_CONFIG_HOST +
     * "/static/driver.json".
     */
    suspend fun getConfigRemote(appId: String) = retryIO {
        // Fixed host (REMOTE_CONFIG_HOST unless the remoteConfig.host property says otherwise),
        // not built from the stored base URL, so this works before any fleet is saved; appId
        // forms the file name.
        appApi.getRemoteConfig(
            "${remoteConfigHost()}/static/${appId}.json"
        )
    }

    suspend fun logout(json: JSONObject): Any? {
        return socket.emitOnAsync("logout", json, Any::class.java)
    }

    suspend fun getContacts() = retryIO {
        appApi.getEmergencyContacts("${getBaseUrl()}/api/v3/emergency/get_contacts")
    }

    suspend fun noShowCountDown(json: JSONObject): NoShowResponse {
        return socket.emitOnAsync("noShowCountDown", json, NoShowResponse::class.java)
    }

    /**
     * The host is a parameter, not the stored base URL; fleetId, promo and code go to the API as
     * separate arguments.
     */
    suspend fun getContentShareReferral(fleetId: String,
                                        promo: String,
                                        code: String,
                                        server: String) = retryIO {
        appApi.getReferralSocial("${server}/api/setting/referral_social", fleetId, promo, code)
    }

    suspend fun deny(json: JSONObject): Any? {
        return socket.emitWoeAsync("deny", json, Any::class.java)
    }

    suspend fun getCustomerByPhone(queries: HashMap<String, Any>) = retryIO {
        appApi.getCustomerByPhone("${getBaseUrl()}/api/v3/get_customer_by_phone",
            queries)
    }

    /**
     * Sends a list of maps as the body and is not wrapped in retryIO.
     */
    suspend fun denyBooking(body: ArrayList<HashMap<String, Any>>) =
        appApi.denyBooking("${getBaseUrl()}/api/v3/marketplace/deny_booking", body)

    suspend fun getEarning(queries: HashMap<String, Any>) = retryIO {
        appApi.getDriverEarning("${getReportUrl()}/api/v1/report/driver-earning", queries)
    }

    suspend fun offerTrip(queries: HashMap<String, Any>) = retryIO {
        appApi.offerIntercityTrip("${getBaseUrl()}/api/v3/intercity/trips", queries)
    }

    suspend fun getFaceMaskAuthSetting(queries: HashMap<String, Any>) = retryIO {
        appApi.getFacemaskSetting("${getBaseUrl()}/api/v3/setting/facemask", queries)
    }

    suspend fun noShow(json: JSONObject): NoShowResult {
        return socket.emitOnAsync("noShow", json, NoShowResult::class.java)
    }

    suspend fun getFleetInfo(json: JSONObject): FleetInfoResponse? {
        return socket.emitOnAsync("getFleetInfo", json, FleetInfoResponse::class.java)
    }

    suspend fun otherApps(queries: HashMap<String, Any>) = retryIO {
        appApi.otherApps("${getBaseUrl()}/api/v3/setting/other_apps", queries)
    }

    /**
     * Like checkFleetCode, this stores the response under the host passed in, and only when
     * returnCode is 200. Unlike checkFleetCode, it does not save global zones. It is not retried.
     */
    suspend fun getFleetInfoById(fleetId: String, url: String) : ServerResponse {
        val map = HashMap<String, Any>()
        map["fleetId"] = fleetId
        val fleetInfo = appApi.getFleetById("${url}/api/fleet/get-by-id", map)
        if (fleetInfo.returnCode == 200) {
            dbSource.saveServerResponse(fleetInfo.fleetId, url, fleetInfo)
        }
        return fleetInfo
    }

    suspend fun requestChangePaymentMethod(json: JSONObject): Any? {
        return socket.emitOnAsync("request_change_payment_method", json, Any::class.java)
    }

    suspend fun getFlightInfo(json: JSONObject): FlightInfo {
        return socket.emitOnAsync("getFlightInfo", json, FlightInfo::class.java)
    }

    suspend fun pushLanguage(queries: HashMap<String, Any>) = retryIO {
        appApi.updateLanguage("${getBaseUrl()}/api/v3/setting/update_language", queries)
    }

    suspend fun getHeatMapsLocation(queries: HashMap<String, Any>) = retryIO {
        appApi.getHeatmapAdvance("${getBaseUrl()}/api/v3/heatmap_advance", queries)
    }

    suspend fun readInbox(json: JSONObject) : Any? {
        return socket.emitWoeAsync("readInbox", json, Any::class.java)
    }

    suspend fun getInboxDetail(contentId: String) = retryIO {
        appApi.getInboxContent("${getReportUrl()}/api/v1/object/InboxContent/$contentId")
    }

    suspend fun received(json: JSONObject) : Any? {
        return socket.emitWoeAsync("received", json, Any::class.java)
    }

    suspend fun addContact(queries: HashMap<String, Any>) = retryIO {
        appApi.addEmergencyContact("${getBaseUrl()}/api/v3/emergency/add_contact",
            queries)
    }

    suspend fun getInboxUnread(queries: HashMap<String, Any>) = retryIO {
        appApi.getInboxNotification("${getReportUrl()}/api/v1/report/inbox-notification",
            queries)
    }

    suspend fun receivedMP(json: JSONObject) : Any? {
        return socket.emitWoeAsync("receivedMP", json, Any::class.java)
    }

    suspend fun createCreditToken(json: JSONObject): CreditTokenResponse {
        return socket.emitOnAsync("createCreditToken", json, CreditTokenResponse::class.java)
    }

    suspend fun getIntercityZoneName(geo: String) = retryIO {
        appApi.getZoneByGeo("${getBaseUrl()}/api/v3/intercity/getzonebygeo", geo)
    }

    /**
     * Holds the companion's lock, so two racing threads cannot both see no active job. A new job
     * starts only when there is none or the last one is no longer active; otherwise the call does
     * nothing. The job is launched on a new IO scope and never awaited. On success, the token
     * response is turned into JSON with a new Gson, not the injected one, and stored with
     * saveAdditionalInfo.
     */
    fun refreshToken() = synchronized(RemoteDataSource) {
        if (refreshJob == null || refreshJob?.isActive == false) {
            refreshJob = CoroutineScope(Dispatchers.IO).launchRequest(
                request = { requestAccessToken(HashMap()) },
                onSuccess = { tokenResponse ->
                    val addition = Gson().toJson(tokenResponse)
                    dbSource.saveAdditionalInfo(addition)
                }
            )
        }
    }

    suspend fun addSignature(json: JSONObject): SignatureResponse {
        return socket.emitOnAsync("addSignature", json, SignatureResponse::class.java)
    }

    /**
     * DataTypeToken supplies the generic type used to decode the reply; the result is nullable.
     */
    suspend fun getMyTrips(json: JSONObject): ConfirmedResponse? {
        val type = DataTypeToken().type
        return socket.emitOnAsync("getMyTrips", json, type)
    }

    /**
     * Not retried, so an "invalid_request" error reaches the caller as an HttpException.
     */
    suspend fun removeBankProfile(map: HashMap<String, Any>) =
        appApi.removeBankProfile("${getBaseUrl()}/api/v3/remove_bank_profile", map)

    /**
     * Sends an empty JSON object and decodes the reply as an Int.
     */
    suspend fun bookIn(): Int {
        return socket.emitOnAsync("bookIn", JSONObject(), Int::class.java)
    }

    suspend fun getListCard(json: JSONObject) : CardListResponse {
        return socket.emitOnAsync("getListCard", json, CardListResponse::class.java)
    }

    suspend fun removeContact(queries: HashMap<String, Any>) = retryIO {
        appApi.removeEmergencyContact("${getBaseUrl()}/api/v3/emergency/remove_contact",
            queries)
    }

    /**
     * The value -1 leaves minutes out. bookOff(30) sends {"minutes":30}, while bookOff(-1) sends
     * {}.
     */
    suspend fun bookOff(minutes: Int): Int {
        val json = JSONObject()
        if (minutes != -1) json.put("minutes", minutes)
        return socket.emitOnAsync("bookOff", json, Int::class.java)
    }

    suspend fun getListDispatchAssociate() = retryIO {
        appApi.getAssociateDispatch("${getBaseUrl()}/api/v3/associate-dispatch")
    }

    /**
     * Not retried, so it works with no valid token, and HTTP errors pass through unconverted.
     */
    suspend fun resetPassword(map: HashMap<String, Any>) =
        appApi.resetPassword("${getBaseUrl()}/api/v2/resetPassword",
            map)

    suspend fun arriveBooking(json: JSONObject): NoShowResponse {
        return socket.emitOnAsync("arrive_booking", json, NoShowResponse::class.java)
    }

    /**
     * Anonymous TypeToken keeps ArrayList<DocumentModel> at runtime, as in getCars.
     */
    suspend fun getDocuments(json: JSONObject): ArrayList<DocumentModel>? {
        val type = object : TypeToken<ArrayList<DocumentModel>>() {
        }.type
        return socket.emitOnAsync("get_documents", json, type)
    }

    suspend fun submitDocuments(json: JSONObject): Any? {
        return socket.emitOnAsync("submit_documents", json, Any::class.java)
    }

    // On an "invalid_request" API error the token is refreshed and the call is made once more after 2 seconds.
    suspend fun <T> retryIO(call: suspend () -> T): T =
        try {
            // Any Throwable is caught, but anything other than an HttpException, including
            // coroutine cancellation, is rethrown unchanged.
            call()
        } catch (e: Throwable) {
            if (e is HttpException) {
                // A failure that does not turn into an ApiException with error "invalid_request"
                // is thrown as the converted resource, not as the original HttpException.
                val resource = ApiException.fromThrowable(e)
                if ((resource as? ApiException)?.error == "invalid_request") {
                    // refreshToken only launches the refresh and returns; the fixed 2000 ms delay
                    // is the only wait before the retry.
                    refreshToken()
                    delay(2000)
                    // Only one retry is made. A failure of this second call is thrown as is, not
                    // converted. For example, an "invalid_request" error leads to a refresh, a
                    // 2-second wait, and one more call; any other API error is thrown at once as
                    // its ApiException.
                    call()
                } else {
                    throw resource
                }
            } else throw e
        }

    /**
     * Shares appApi.estimateFare with callStreetEta; only the endpoint path differs.
     */
    suspend fun callChauffeurEta(queries: HashMap<String, Any>) = retryIO {
        appApi.estimateFare("${getBaseUrl()}/api/v3/payment/estimate_fare_meter",
            queries)
    }

    suspend fun getListInbox(queries: HashMap<String, Any>) = retryIO {
        appApi.getInboxApp("${getReportUrl()}/api/v1/report/get-inbox-app",
            queries)
    }

    /**
     * The route preference is always the fixed string "preferred".
     */
    suspend fun searchRoute(departure: String, arrival: String) = retryIO {
        appApi.searchRoutes("${getBaseUrl()}/api/v3/intercity/search-routes",
            departure, arrival, "preferred")
    }

    suspend fun drop(json: JSONObject): ReceiptResponse {
        return socket.emitOnAsync("drop", json, ReceiptResponse::class.java)
    }

    /**
     * TypeToken keeps ArrayList<QueueItem> for decoding; the result is nullable.
     */
    suspend fun getListQueue(json: JSONObject): ArrayList<QueueItem>? {
        val type = object : TypeToken<ArrayList<QueueItem>>() {
        }.type
        return socket.emitOnAsync("getListQueue", json, type)
    }

    suspend fun sendMailApp(json: JSONObject): Any? {
        return socket.emitOnAsync("sendMailApp", json, Any::class.java)
    }

    suspend fun dropExtraDestination(json: JSONObject): DropExtraDestinationResponse {
        return socket.emitOnAsync("dropExtraDestination", json, DropExtraDestinationResponse::class.java)
    }

    suspend fun getListRoute(page: Int, type: String) = retryIO {
        appApi.getIntercityRoutes("${getBaseUrl()}/api/v3/intercity/routes",
            page, type)
    }

    /**
     * Uses emitChat, not emitOnAsync, and decodes the reply into a ChatMessage.
     */
    suspend fun chat(json: JSONObject): ChatMessage {
        return socket.emitChat("chat", json, ChatMessage::class.java)
    }

    suspend fun pickup(json: JSONObject): PickupResponse {
        return socket.emitOnAsync("pickup", json, PickupResponse::class.java)
    }

    suspend fun getListTransactionHistory(queries: HashMap<String, Any>) = retryIO {
        appApi.getDriverDepositMobile("${getReportUrl()}/api/v1/report/driver-deposit-mobile",
            queries)
    }

    suspend fun sendSms(queries: HashMap<String, Any>) = retryIO {
        appApi.sendSmsEmergency("${getBaseUrl()}/api/v3/emergency/send_sms", queries)
    }

    /**
     * Same API method as callChauffeurEta but the street-hailing path.
     */
    suspend fun callStreetEta(queries: HashMap<String, Any>) = retryIO {
        appApi.estimateFare("${getBaseUrl()}/api/v3/eta/eta_fare_street_hailing",
            queries)
    }

    /**
     * The API receives routeID, routeNumber, page and limit, which is not the order of this
     * method's parameters.
     */
    suspend fun getListTripsOfRoute(page: Int, limit: Int, routeID: String, routeNumber: Int) = retryIO {
        appApi.getIntercityTripsOfRoute("${getBaseUrl()}/api/v3/intercity/trips",
            routeID, routeNumber, page, limit)
    }

    /**
     * The log goes out as a Gson JsonElement body, not a query map.
     */
    suspend fun sendTrackOnline(log: JsonElement) = retryIO {
        appApi.distanceTime("${getBaseUrl()}/api/v3/tracking/distance_time", log)
    }

    /**
     * Uses emitWooAsync, as complete and driver_cancel do.
     */
    suspend fun cancel(json: JSONObject) : Any? {
        return socket.emitWooAsync("cancel", json, Any::class.java)
    }

    suspend fun getTokenMapProvider(json: JSONObject) : Any? {
        return socket.emitWooAsync("getTokenMapProvider", json, Any::class.java)
    }

    /**
     * Uses emitOnAsync with no retry; a socket failure goes straight to the caller.
     */
    suspend fun sos(json: JSONObject) : Any? {
        return socket.emitOnAsync("sos", json, Any::class.java)
    }

}
