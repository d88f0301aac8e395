package unnamed

import com.google.gson.JsonElement
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The app's REST API (Retrofit, Gson bodies). Every call takes its full URL, which
 * RemoteDataSource builds from the stored hosts: {base} is the fleet's API host, {report} its
 * report host. Maps are sent as JSON bodies; the access token is added by the HTTP client, not
 * here. Replies whose model the app does not fix yet are handed over as parsed JSON.
 */
@JvmSuppressWildcards
interface AppApi {

    /** POST {base}/oauth/app/token */
    @POST
    suspend fun requestToken(@Url url: String, @Body body: HashMap<String, Any>): TokenResponse

    /** POST {host}/api/fleet/info */
    @POST
    suspend fun getFleetInfo(@Url url: String, @Body body: HashMap<String, Any>): ServerResponse

    /** POST {host}/api/fleet/get-by-id */
    @POST
    suspend fun getFleetById(@Url url: String, @Body body: HashMap<String, Any>): ServerResponse

    /** GET https://remote-config.example/static/{appId}.json */
    @GET
    suspend fun getRemoteConfig(@Url url: String): ServerRemoteConfig

    /** POST {base}/api/v3/check_stripe_ACHToken */
    @POST
    suspend fun checkStripeAchToken(@Url url: String, @Body body: HashMap<String, Any>): BankingStatusResponse

    /** POST {report}/api/v1/report/list-tickets-by-driver-and-status */
    @POST
    suspend fun listTicketsByDriverAndStatus(
        @Url url: String,
        @Body body: HashMap<String, Any>
    ): ReceiptListResponse

    /** POST {report}/api/v1/report/list-tickets-by-driver */
    @POST
    suspend fun listTicketsByDriver(@Url url: String, @Body body: HashMap<String, Any>): ReportResponse

    /** GET {base}/api/v3/intercity/notifications */
    @GET
    suspend fun getIntercityNotifications(
        @Url url: String,
        @Query("type") type: String
    ): IntercityCheckResponse

    /** GET {base}/api/v3/intercity/route-notifications */
    @GET
    suspend fun getIntercityRouteNotifications(@Url url: String): IntercityCheckResponse

    /** POST {report}/api/v1/report/app-referral-history */
    @POST
    suspend fun getAppReferralHistory(
        @Url url: String,
        @Body body: HashMap<String, Any>
    ): ReferralHistoryResponse

    /** POST {base}/api/v3/driver_topup_pax */
    @POST
    suspend fun topUpPax(@Url url: String, @Body body: HashMap<String, Any>): TopUpResult

    /** POST {base}/api/v2/get_required_fields */
    @POST
    suspend fun getRequiredFields(@Url url: String, @Body body: HashMap<String, Any>): RequiredFieldsResponse

    /** POST {report}/api/v1/report/referral-earning */
    @POST
    suspend fun getReferralEarning(@Url url: String, @Body body: HashMap<String, Any>): ReferralReportResponse

    /** POST {base}/api/v3/topup_by_wallet */
    @POST
    suspend fun topUpByWallet(@Url url: String, @Body body: HashMap<String, Any>): ThirdPartyResponse

    /** POST {report}/api/v1/report/get-report-settlement */
    @POST
    suspend fun getReportSettlement(@Url url: String, @Body body: HashMap<String, Any>): SettlementReport

    /** POST {base}/api/notification_tracking */
    @POST
    suspend fun notificationTracking(
        @Url url: String,
        @Body body: HashMap<String, Any>
    ): JsonElement

    /** GET {base}/api/v3/intercity/routes/{id} */
    @GET
    suspend fun getRouteDetail(
        @Url url: String,
        @Query("routeNumber") routeNumber: Int,
        @Query("tripType") tripType: String
    ): RouteDetailResponse

    /** GET, at the URL the caller gives */
    @GET
    suspend fun translate(
        @Url url: String,
        @Query("to") to: String,
        @Query("input") input: String,
        @Query("fleetId") fleetId: String,
        @Query("userId") userId: String
    ): TranslationResult

    /** POST {base}/api/v3/update_bank_profile */
    @POST
    suspend fun updateBankProfile(@Url url: String, @Body body: HashMap<String, Any>): BankingInfoResponse

    /** POST {base}/api/v3/emergency/update_contact */
    @POST
    suspend fun updateEmergencyContact(
        @Url url: String,
        @Body body: HashMap<String, Any>
    ): JsonElement

    /** POST {base}/api/v3/marketplace/filter_setting */
    @POST
    suspend fun getFilterSetting(@Url url: String, @Body body: HashMap<String, Any>): MarketplaceSettings

    /** POST {base}/api/v3/associate-dispatch */
    @POST
    suspend fun associateDispatch(@Url url: String, @Body body: HashMap<String, Any>): SessionResponse

    /** GET {base}/api/v3/associate-dispatch */
    @GET
    suspend fun getAssociateDispatch(@Url url: String): SessionResponse

    /** POST {report}/api/v1/report/get-settlement-history */
    @POST
    suspend fun getSettlementHistory(
        @Url url: String,
        @Body body: HashMap<String, Any>
    ): SettlementSummaryResponse

    /** POST {base}/api/location/f1 */
    @POST
    suspend fun driverLocation(@Url url: String, @Body body: HashMap<String, Any>): JsonElement

    /** POST {base}/api/v3/deeplink */
    @POST
    suspend fun getDeeplink(@Url url: String, @Body body: HashMap<String, Any>): ShortLinkShareResponse

    /** POST {base}/api/v3/referral/edit_code */
    @POST
    suspend fun editReferralCode(@Url url: String, @Body body: HashMap<String, Any>): ReferralCodeResponse

    /** POST {base}/api/v3/eta/eta_fare_sharing */
    @POST
    suspend fun getEtaFareSharing(@Url url: String, @Body body: HashMap<String, Any>): BookingResponse

    /** POST {server}/api/v3/referral/edited_code */
    @POST
    suspend fun editedReferralCode(@Url url: String, @Body body: HashMap<String, Any>): ReferralInfo

    /** POST {base}/api/v3/about/get_content */
    @POST
    suspend fun getAboutContent(@Url url: String, @Body body: HashMap<String, Any>): AboutSettingResponse

    /** GET {base}/api/v3/intercity/trips/{id} */
    @GET
    suspend fun getIntercityTrip(@Url url: String): IntercityTrip

    /** POST {base}/api/v3/setting/get_banner_ads */
    @POST
    suspend fun getBannerAds(@Url url: String, @Body body: HashMap<String, Any>): List<Banner>

    /** POST {base}/api/v3/check_bonus_top_up */
    @POST
    suspend fun checkBonusTopUp(@Url url: String, @Body body: HashMap<String, Any>): JsonElement

    /** GET {base}/api/setting/default_value_topup */
    @GET
    suspend fun getDefaultValueTopUp(@Url url: String, @Query("url") value: String): TopUpValueResponse

    /** POST {base}/api/v3/toggle-incoming-job */
    @POST
    suspend fun toggleIncomingJob(@Url url: String, @Body body: HashMap<String, Any>): DriverStatus

    /** POST {base}/api/v3/booking/get_info */
    @POST
    suspend fun getBookingInfo(@Url url: String, @Body body: HashMap<String, Any>): BookInfoResponse

    /** POST {base}/api/v3/get_wallet_info */
    @POST
    suspend fun getWalletInfo(@Url url: String, @Body body: HashMap<String, Any>): WalletBalanceResponse

    /** POST {base}/api/v3/marketplace/get_bookings */
    @POST
    suspend fun getMarketplaceBookings(
        @Url url: String,
        @Body body: HashMap<String, Any>
    ): BookingResponse

    /** POST multipart {base}/api/v3/delivery/upload: the image part and "description" */
    @Multipart
    @POST
    suspend fun uploadDelivery(
        @Url url: String,
        @Part part: MultipartBody.Part,
        @Part("description") description: RequestBody
    ): ArrayList<String>

    /** GET {base}/api/v3/intercity/finishedtrips/{id} */
    @GET
    suspend fun getFinishedTrips(@Url url: String): IntercityTrip

    /** POST {base}/api/v3/gateway_file_id */
    @POST
    suspend fun getGatewayFileId(@Url url: String, @Body body: HashMap<String, Any>): DocumentFileIds

    /** POST multipart {base}/api/v3/chat/upload: "content" and the image part */
    @Multipart
    @POST
    suspend fun uploadChatImage(
        @Url url: String,
        @Part("content") content: RequestBody,
        @Part part: MultipartBody.Part
    ): List<String>

    /** POST {base}/api/v3/marketplace/accept_booking */
    @POST
    suspend fun acceptMarketplaceBooking(
        @Url url: String,
        @Body body: HashMap<String, Any>
    ): AcceptBookResponse

    /** POST {report}/api/v1/report/transaction-history */
    @POST
    suspend fun getTransactionHistory(
        @Url url: String,
        @Body body: HashMap<String, Any>
    ): TransactionsResponse

    /** GET {base}/api/v3/logchat */
    @GET
    suspend fun getChatLog(@Url url: String, @Query("bookId") bookId: String): List<ChatMessage>

    /** POST multipart {base}/api/v3/setting/check_facemask: the photo part */
    @Multipart
    @POST
    suspend fun checkFacemask(@Url url: String, @Part part: MultipartBody.Part): JsonElement

    /** POST {base}/api/v3/booking/accept_pre */
    @POST
    suspend fun acceptPreBooking(
        @Url url: String,
        @Body body: HashMap<String, Any>
    ): AcceptBookResponse

    /** POST {base}/api/v3/booking/accept */
    @POST
    suspend fun acceptJobBooking(
        @Url url: String,
        @Body body: HashMap<String, Any>
    ): AcceptBookResponse

    /** POST {base}/api/v3/cash_wallet_info */
    @POST
    suspend fun getCashWalletInfo(@Url url: String, @Body body: HashMap<String, Any>): Wallets.CashWalletInfo

    /** GET {base}/api/log_level */
    @GET
    suspend fun getLogLevel(@Url url: String, @Query("url") value: String): LogLevelResponse

    /** POST {base}/api/v3/withdrawal_request */
    @POST
    suspend fun withdrawRequest(@Url url: String, @Body body: HashMap<String, Any>): WithdrawResult

    /** POST {base}/api/v3/payment/get_client_secret */
    @POST
    suspend fun getClientSecret(@Url url: String, @Body body: HashMap<String, Any>): ProfileResponse

    /** POST {base}/api/v3/intercity/accept_trip */
    @POST
    suspend fun acceptIntercityTrip(@Url url: String, @Body body: HashMap<String, Any>): IntercityTrip

    /** GET {base}/api/v3/emergency/get_contacts */
    @GET
    suspend fun getEmergencyContacts(@Url url: String): ContactsResponse

    /** GET {server}/api/setting/referral_social */
    @GET
    suspend fun getReferralSocial(
        @Url url: String,
        @Query("fleetId") fleetId: String,
        @Query("promo") promo: String,
        @Query("code") code: String
    ): ReferralResponse

    /** POST {base}/api/v3/get_customer_by_phone */
    @POST
    suspend fun getCustomerByPhone(@Url url: String, @Body body: HashMap<String, Any>): CustomerResponse

    /** POST {base}/api/v3/marketplace/deny_booking */
    @POST
    suspend fun denyBooking(
        @Url url: String,
        @Body body: ArrayList<HashMap<String, Any>>
    ): JsonElement

    /** POST {report}/api/v1/report/driver-earning */
    @POST
    suspend fun getDriverEarning(@Url url: String, @Body body: HashMap<String, Any>): EarningResponse

    /** POST {base}/api/v3/intercity/trips */
    @POST
    suspend fun offerIntercityTrip(@Url url: String, @Body body: HashMap<String, Any>): OfferResponse

    /** POST {base}/api/v3/setting/facemask */
    @POST
    suspend fun getFacemaskSetting(@Url url: String, @Body body: HashMap<String, Any>): Config.FaceMaskAuth

    /** POST {base}/api/v3/setting/other_apps */
    @POST
    suspend fun otherApps(@Url url: String, @Body body: HashMap<String, Any>): JsonElement

    /** POST {base}/api/v3/setting/update_language */
    @POST
    suspend fun updateLanguage(@Url url: String, @Body body: HashMap<String, Any>): JsonElement

    /** POST {base}/api/v3/heatmap_advance */
    @POST
    suspend fun getHeatmapAdvance(@Url url: String, @Body body: HashMap<String, Any>): PaxLocationResponse

    /** GET {report}/api/v1/object/InboxContent/{contentId} */
    @GET
    suspend fun getInboxContent(@Url url: String): InboxDetailResponse

    /** POST {base}/api/v3/emergency/add_contact */
    @POST
    suspend fun addEmergencyContact(@Url url: String, @Body body: HashMap<String, Any>): JsonElement

    /** POST {report}/api/v1/report/inbox-notification */
    @POST
    suspend fun getInboxNotification(
        @Url url: String,
        @Body body: HashMap<String, Any>
    ): InboxUnreadResponse

    /** GET {base}/api/v3/intercity/getzonebygeo */
    @GET
    suspend fun getZoneByGeo(@Url url: String, @Query("geo") geo: String): IntercityZoneNameResponse

    /** POST {base}/api/v3/remove_bank_profile */
    @POST
    suspend fun removeBankProfile(@Url url: String, @Body body: HashMap<String, Any>): JsonElement

    /** POST {base}/api/v3/emergency/remove_contact */
    @POST
    suspend fun removeEmergencyContact(
        @Url url: String,
        @Body body: HashMap<String, Any>
    ): JsonElement

    /** POST {base}/api/v2/resetPassword */
    @POST
    suspend fun resetPassword(@Url url: String, @Body body: HashMap<String, Any>): JsonElement

    /**
     * POST {base}/api/v3/payment/estimate_fare_meter and
     * POST {base}/api/v3/eta/eta_fare_street_hailing (the same call, two URLs)
     */
    @POST
    suspend fun estimateFare(@Url url: String, @Body body: HashMap<String, Any>): BookUpdate

    /** POST {report}/api/v1/report/get-inbox-app */
    @POST
    suspend fun getInboxApp(@Url url: String, @Body body: HashMap<String, Any>): InboxListResponse

    /** GET {base}/api/v3/intercity/search-routes */
    @GET
    suspend fun searchRoutes(
        @Url url: String,
        @Query("departure") departure: String,
        @Query("arrival") arrival: String,
        @Query("type") type: String
    ): JsonElement

    /** GET {base}/api/v3/intercity/routes */
    @GET
    suspend fun getIntercityRoutes(
        @Url url: String,
        @Query("page") page: Int,
        @Query("type") type: String
    ): List<RouteItem>

    /** POST {report}/api/v1/report/driver-deposit-mobile */
    @POST
    suspend fun getDriverDepositMobile(
        @Url url: String,
        @Body body: HashMap<String, Any>
    ): TransactionHistoryResponse

    /** POST {base}/api/v3/emergency/send_sms */
    @POST
    suspend fun sendSmsEmergency(@Url url: String, @Body body: HashMap<String, Any>): JsonElement

    /** GET {base}/api/v3/intercity/trips */
    @GET
    suspend fun getIntercityTripsOfRoute(
        @Url url: String,
        @Query("routeId") routeId: String,
        @Query("routeNumber") routeNumber: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): List<IntercityTrip>

    /** POST {base}/api/v3/tracking/distance_time: the track log; the reply body is not read */
    @POST
    suspend fun distanceTime(@Url url: String, @Body log: JsonElement): Response<Void>
}
