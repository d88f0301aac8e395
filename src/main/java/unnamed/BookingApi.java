/*
 * Gives the rest of the app a single entry point over a local store (SqlPersistentStore) and a
 * remote source (RemoteDataSource), with one shared instance injected. Almost every method passes
 * its arguments straight to one call on one of the two sources and returns that call's answer,
 * null included. Methods that take a Continuation reach the remote source, and the rest reach the
 * local store, except for the socket helpers and cancelBook. A few methods add logic of their own:
 * the booking-body builders near the end, bookAction's status switch, the paging helpers that turn
 * null into an empty list, and the derived boolean checks. No state is kept besides the two source
 * references, and syncQueries and clearTrip each make two calls in a fixed order.
 */
package unnamed;

import android.content.Context;
import android.location.Location;

import com.google.gson.JsonElement;

import kotlin.Pair;
import kotlin.coroutines.Continuation;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

@Singleton
public final class BookingApi implements PersistentStore {

    /**
     * Backs every method here that has no Continuation and is not a socket call. Values are
     * returned exactly as the store gives them, so a null or empty result reaches the caller
     * unchanged.
     */
    public final SqlPersistentStore localSource;
    /**
     * Every Continuation call goes through this reference, as do the socket calls connectSocket,
     * login, disconnectSocket, isSocketConnected, getSocketStatus and refreshToken, plus
     * cancelBook.
     */
    public final RemoteDataSource remoteSource;

    /**
     * Only stores the two sources. Nothing is connected or read here, so the socket is not touched
     * until setServerUrl, syncQueries or initLogin runs.
     */
    @Inject
    public BookingApi(final SqlPersistentStore localDataSource,
            final RemoteDataSource remoteDataSource) {
        this.localSource = localDataSource;
        this.remoteSource = remoteDataSource;
    }

    @Override
    public void setStatus(String status) {
        localSource.setStatus(status);
    }

    /**
     * Each method with a Continuation passes it straight to the remote call and returns that
     * call's Object unchanged. Under Kotlin's suspend-function convention, that Object is either
     * the result or the suspension marker, so a Java caller must not treat it as the reply itself.
     */
    public Object remoteLoadJson(JSONObject body,
            Continuation<? super CancelTripResponse> continuation) {
        return remoteSource.cancelTripIntercity(body, continuation);
    }

    /**
     * Returns the unqualified AppSettings type read through getAppSettings. getGeneralSetting
     * further down returns Config.AppSettings through getServiceConfig, which is a different type
     * and a different store call.
     */
    public AppSettings getSettings() {
        return localSource.getAppSettings();
    }

    /**
     * Resolves to a SessionResponse through getListDispatchAssociate. updateDispatchAssociate
     * resolves to the same type, so both results can feed one piece of screen state.
     */
    public Object remoteLoadSession(
            Continuation<? super SessionResponse> continuation) {
        return remoteSource.getListDispatchAssociate(continuation);
    }

    /**
     * The answer comes from the store's consumeRemindMiui, not from this class. isTrackingEnabled,
     * isHidden, isIdle, isLocalOnly, isMuted, isNotified, isTracking, isPrivate and canRemoveBook
     * each reach a different consume method in the same way.
     */
    public boolean isActiveFlag() {
        return localSource.consumeRemindMiui();
    }

    /**
     * Returns the full vehicle list. getActiveCarCount counts this same store call, while
     * getVehicle reads a single vehicle through a separate call.
     */
    public List<VehicleInfo> getVehicles() {
        return localSource.getVehicles();
    }

    /**
     * Asks isBookingAvailable about the id. This is a different check from hasBook, which only
     * tests whether getBook returns null.
     */
    public boolean isIdStored(String id) {
        return localSource.isBookingAvailable(id);
    }

    /**
     * Reads the store's getDriverInfo. setDriverInfo writes through saveDriverInfo, which has a
     * different name on the store side.
     */
    @Override
    public ContactInfo getDriverInfo() {
        return localSource.getDriverInfo();
    }

    /**
     * Changes the password on the server only. setNewPassword writes just the local copy, so a
     * caller that needs both must call each one.
     */
    public Object remoteLoadNotify(JSONObject body,
            Continuation<? super ChangePasswordResponse> continuation) {
        return remoteSource.changePassword(body, continuation);
    }

    /**
     * Sends the map to the remote getClientSecret call.
     */
    public Object remoteSaveMap(HashMap<String, Object> body,
            Continuation<? super ProfileResponse> continuation) {
        return remoteSource.getClientSecret(body, continuation);
    }

    /**
     * The JSONObject is passed on as built; no field is added here, so the caller must supply the
     * whole request body.
     */
    public Object getDocuments(JSONObject body,
            Continuation<? super ArrayList<DocumentModel>> continuation) {
        return remoteSource.getDocuments(body, continuation);
    }

    /**
     * The result type is a bare Object, so callers must cast it or ignore it; a
     * Continuation<Object> carries no typed reply.
     */
    public Object submitDocuments(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.submitDocuments(body, continuation);
    }

    public boolean isTrackingEnabled() {
        return localSource.consumeRemindRunBackground();
    }

    public boolean isPaused() {
        return localSource.isPaused();
    }

    /**
     * Writes the additional-services list, which getServiceList reads back. getServicesList and
     * updateServicesList use the services-types list instead, which is a separate store value.
     */
    public void setServices(ArrayList<ServiceItem> services) {
        localSource.setAdditionalServices(services);
    }

    /**
     * Writes through the store's setAvailable. setAlive writes setOnlineFlag, and setOnline writes
     * setOnline(online, minutes). These are three distinct store calls, so pick the one whose
     * value the reader uses.
     */
    @Override
    public void setAvailable(boolean enabled) {
        localSource.setAvailable(enabled);
    }

    /**
     * useJsonArrayBody is forwarded untouched. How it changes the request is decided in
     * checkDriverBalance, not here.
     */
    public Object checkBalance(JSONObject body, boolean useJsonArrayBody,
            Continuation<? super DriverBalance> continuation) {
        return remoteSource.checkDriverBalance(body, useJsonArrayBody, continuation);
    }

    /**
     * Fetches a ServerRemoteConfig by key. addEntry takes the same type and saves it locally
     * through saveServerSettings, so persisting a fetched config needs that second call.
     */
    public Object remoteFetchByKey(String key,
            Continuation<? super ServerRemoteConfig> continuation) {
        return remoteSource.getConfigRemote(key, continuation);
    }

    public Object getListInbox(HashMap<String, Object> body,
            Continuation<? super InboxListResponse> continuation) {
        return remoteSource.getListInbox(body, continuation);
    }

    public Object getReport(HashMap<String, Object> body,
            Continuation<? super ReportResponse> continuation) {
        return remoteSource.getReport(body, continuation);
    }

    /**
     * getName, getTitle, getUserName, getDisplayName and getDriverName are five different store
     * reads. getDeviceName reads getUserKey, so none of these are interchangeable.
     */
    @Override
    public String getName() {
        return localSource.getName();
    }

    public Object checkBankingStatus(HashMap<String, Object> body,
            Continuation<? super BankingStatusResponse> continuation) {
        return remoteSource.checkBankingStatus(body, continuation);
    }

    public boolean isCached() {
        return localSource.isCached();
    }

    public Object getReportSettlement(HashMap<String, Object> body,
            Continuation<? super SettlementReport> continuation) {
        return remoteSource.getReportSettlement(body, continuation);
    }

    /**
     * Returns isTripOpen. isStopped reads isTripCompleted, and isTripRunning tests getCurrentTrip
     * for null; these are three separate store reads.
     */
    public boolean isStarted() {
        return localSource.isTripOpen();
    }

    public void setAvatar(String avatar) {
        localSource.setAvatar(avatar);
    }

    @Override
    public List<Booking> getBooks() {
        return localSource.getBooks();
    }

    /**
     * Forwards five arguments to checkFleetCode by position. Four of them are Strings (credential,
     * mobile, fleetCode, vehicleType), so swapping two of them still compiles.
     */
    public Object remoteRegister(String credential, String mobile,
            String fleetCode, Location location, String vehicleType,
            Continuation<? super ServerResponse> continuation) {
        return remoteSource.checkFleetCode(credential, mobile, fleetCode, location, vehicleType,
                continuation);
    }

    public Object getContacts(Continuation<? super ContactsResponse> continuation) {
        return remoteSource.getContacts(continuation);
    }

    public List<PaymentCard> getCards() {
        return localSource.getPaymentCards();
    }

    /**
     * route and accessToken are both Strings, with the int lastIndex between them. Keep this order
     * identical to getRouteDetail's parameters.
     */
    public Object getRouteDetail(String route, int lastIndex, String accessToken,
            Continuation<? super RouteDetailResponse> continuation) {
        return remoteSource.getRouteDetail(route, lastIndex, accessToken, continuation);
    }

    public Object joinQueue(JSONObject body,
            Continuation<? super JoinQueueResponse> continuation) {
        return remoteSource.joinQueue(body, continuation);
    }

    public Object updateBankingInfo(HashMap<String, Object> body,
            Continuation<? super BankingInfoResponse> continuation) {
        return remoteSource.updateBankingInfo(body, continuation);
    }

    public Object uploadDocumentStripe(HashMap<String, Object> body, Continuation<? super DocumentFileIds> continuation) {
        return remoteSource.uploadDocumentStripe(body, continuation);
    }

    /**
     * The boxed Integer id can be null and is passed through as is. bookId and statusId go along
     * in the same order.
     */
    @Override
    public void setBookingStatus(String bookId, Integer id, int statusId) {
        localSource.setBookingStatus(bookId, id, statusId);
    }

    /**
     * checkIntercity and checkIntercityInList resolve to the same IntercityCheckResponse type but
     * through two different remote calls.
     */
    public Object checkIntercity(Continuation<? super IntercityCheckResponse> continuation) {
        return remoteSource.checkIntercity(continuation);
    }

    /**
     * Four Strings are forwarded by position, so a swapped pair still compiles. Match
     * getContentShareReferral's parameter order exactly.
     */
    public Object getContentShareReferral(String orderId, String otp,
            String pickingDrop, String billingCode,
            Continuation<? super ReferralResponse> continuation) {
        return remoteSource.getContentShareReferral(orderId, otp, pickingDrop, billingCode,
                continuation);
    }

    /**
     * Resolves to an ArrayList of QueueItem. joinQueue and leaveQueue send JSONObject bodies to
     * their own remote calls, and the local queue setters further down are separate from all
     * three.
     */
    public Object getListQueue(JSONObject body,
            Continuation<? super ArrayList<QueueItem>> continuation) {
        return remoteSource.getListQueue(body, continuation);
    }

    public Object getSosPhoneNumber(JSONObject body,
            Continuation<? super SosResponse> continuation) {
        return remoteSource.getSosPhoneNumber(body, continuation);
    }

    /**
     * Returns needsVerification's answer for the given boolean. Nothing is kept in this class
     * between calls.
     */
    public boolean applyFlag(boolean enabled) {
        return localSource.needsVerification(enabled);
    }

    /**
     * Sends hasDrop and the drops list through setBookingNotes. setBookingNote (singular) stores a
     * single String note instead.
     */
    public void setBookFlags(String bookId, boolean hasDrop, List<String> drops) {
        localSource.setBookingNotes(bookId, hasDrop, drops);
    }

    /**
     * clearUser, clearAllData, clearSession(context), reset, clearSessions and clearBookings each
     * reach a different store call. None of them touches the socket, which only syncRemote closes.
     */
    @Override
    public void clearUser() {
        localSource.clearUser();
    }

    public Object checkIntercityInList(Continuation<? super IntercityCheckResponse> continuation) {
        return remoteSource.checkIntercityInList(continuation);
    }

    /**
     * getCurrencies reads getSupportedCurrencies, and getCurrencyList reads the store's
     * getCurrencyList; these are two lists of the same type. getCurrency returns one item through
     * getCurrencyItem.
     */
    public List<Currency> getCurrencies() {
        return localSource.getSupportedCurrencies();
    }

    /**
     * totalCount comes before mobile in the forwarded call. The reply is a List of RouteItem.
     */
    public Object getListRoute(int totalCount, String mobile,
            Continuation<? super List<RouteItem>> continuation) {
        return remoteSource.getListRoute(totalCount, mobile, continuation);
    }

    public Object leaveQueue(JSONObject body,
            Continuation<? super LeaveQueueResponse> continuation) {
        return remoteSource.leaveQueue(body, continuation);
    }

    /**
     * Sends the map to updateContact. addContact and removeContact take the same HashMap body
     * form.
     */
    public Object remoteLoadRaw(HashMap<String, Object> body,
            Continuation<Object> continuation) {
        return remoteSource.updateContact(body, continuation);
    }

    /**
     * Stores one BookingFare. getReceipt(String) reads one back for a book id through getTicket.
     */
    @Override
    public void recordReceipt(BookingFare receipt) {
        localSource.recordReceipt(receipt);
    }

    public Object checkRequiredFields(HashMap<String, Object> body,
            Continuation<? super RequiredFieldsResponse> continuation) {
        return remoteSource.checkRequiredFields(body, continuation);
    }

    public List<Currency> getCurrencyList() {
        return localSource.getCurrencyList();
    }

    /**
     * Reads the services types through getServicesTypes. getServiceList, with no second s, reads
     * the additional services, a different list.
     */
    public ArrayList<ServiceItem> getServicesList() {
        return localSource.getServicesTypes();
    }

    public String getLanguage() {
        return localSource.getLanguage();
    }

    /**
     * Remote chat history comes through loadMessage. The getBookMessages(String) overload reads
     * local messages through getChatMessages, so the two results come from different places.
     */
    public Object getBookMessages(String reference,
            Continuation<? super List<ChatMessage>> continuation) {
        return remoteSource.loadMessage(reference, continuation);
    }

    public void setCurrency(Currency currency) {
        localSource.setCurrency(currency);
    }

    /**
     * Three values are forwarded in order: enabled, message, date. Since date is a String, its
     * format is whatever setDriverSettings expects.
     */
    @Override
    public void setDriverSettings(boolean enabled, String message, String date) {
        localSource.setDriverSettings(enabled, message, date);
    }

    /**
     * Its only effect is the store's resetDatabase with this context.
     */
    public void initWithContext(Context context) {
        localSource.resetDatabase(context);
    }

    public Currency getCurrency() {
        return localSource.getCurrencyItem();
    }

    public Object getListTransactionHistory(HashMap<String, Object> body,
            Continuation<? super TransactionHistoryResponse> continuation) {
        return remoteSource.getListTransactionHistory(body, continuation);
    }

    public Object getLogLevel(String identifier,
            Continuation<? super LogLevelResponse> continuation) {
        return remoteSource.getLogLevel(identifier, continuation);
    }

    public Object updateOnTheWayDistance(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.updateOnTheWayDistance(body, continuation);
    }

    /**
     * maxAgeSeconds is forwarded without a check, so zero or negative values reach setMode as
     * given.
     */
    @Override
    public void setMode(boolean targetMode, int maxAgeSeconds) {
        localSource.setMode(targetMode, maxAgeSeconds);
    }

    public void reset() {
        localSource.resetSettings();
    }

    public Object getCustomerByPhone(HashMap<String, Object> body,
            Continuation<? super CustomerResponse> continuation) {
        return remoteSource.getCustomerByPhone(body, continuation);
    }

    public Object topUpForPax(HashMap<String, Object> body, Continuation<? super TopUpResult> continuation) {
        return remoteSource.topUpForPax(body, continuation);
    }

    /**
     * getTripsPage receives minItems and then maxItems here. getIntercityTrips passes limit and
     * then skip to the same method, so check what each position means before changing either
     * caller. This method returns a null page as null.
     */
    public List<IntercityTrip> getTrips(int minItems, int maxItems) {
        return localSource.getTripsPage(minItems, maxItems);
    }

    /**
     * Reads isOnlineMode, which isWaitingForRide also uses. isAvailable and isDriverOnline read a
     * different store value.
     */
    public boolean isOnline() {
        return localSource.isOnlineMode();
    }

    /**
     * Order matters here. connectSocket must receive the stored server URL before
     * login sends the queries. If getServerUrl returns null, that null is passed straight to
     * connectSocket.
     */
    public void syncQueries(JSONObject queries, SocketListener callback) {
        // Point the remote source at the current account's server before sending
        setServerUrl(getServerUrl());
        remoteSource.login(queries, callback);
    }

    /**
     * updateBookLd replaces one Address through setAddress, and updateBookLds replaces a whole
     * list through setAddresses; both are keyed by bookId.
     */
    public void updateBookLd(String bookId, Address newAddress) {
        localSource.setAddress(bookId, newAddress);
    }

    /**
     * getTimeoutSeconds returns this same store value, so anything that changes getCount's answer
     * changes both readings.
     */
    @Override
    public int getCount() {
        return localSource.getCount();
    }

    /**
     * Clears trips only. Bookings are cleared with clearBookings, and a single trip with its
     * bookings with clearTrip.
     */
    public void clearSessions() {
        localSource.clearTripsOnly();
    }

    /**
     * getLanguage and getPreferredLocale read two different store values, getLanguage and
     * getSelectedLanguage.
     */
    public String getPreferredLocale() {
        return localSource.getSelectedLanguage();
    }

    /**
     * startDistance is an int while endDistance is a String, and isEnd is an int flag; all are
     * forwarded in this order.
     */
    public Object getListTripsOfRoute(int id, int startDistance, String endDistance, int isEnd,
            Continuation<? super List<IntercityTrip>> continuation) {
        return remoteSource.getListTripsOfRoute(id, startDistance, endDistance, isEnd, continuation);
    }

    /**
     * Sends the body to the remote logout. No local data is cleared here, so local cleanup needs
     * one of the clear methods.
     */
    public Object remoteLoadObj(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.logout(body, continuation);
    }

    /**
     * Sends the body to updateDeviceToken. The reply type is an untyped Object.
     */
    public Object remoteLoadObj2(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.updateDeviceToken(body, continuation);
    }

    /**
     * Only cancels the trip in the store. clearTrip also removes the trip's bookings before
     * cancelling.
     */
    @Override
    public void cancelTrip(String tripId) {
        localSource.cancelTrip(tripId);
    }

    public void clearSession(Context context) {
        localSource.clearSettings(context);
    }

    public String getUserName() {
        return localSource.getUserName();
    }

    /**
     * getBookById, getBookSummary and getLastBook all return RouteInfo, through getBookById,
     * getBookSummary and getRouteInfo respectively.
     */
    public RouteInfo getBookById(String bookId) {
        return localSource.getBookById(bookId);
    }

    /**
     * The same socket check as isConnected, so the two always reach the same call.
     */
    public boolean isRemoteReady() {
        return remoteSource.isSocketConnected();
    }

    public Object updateDispatchAssociate(HashMap<String, Object> body,
            Continuation<? super SessionResponse> continuation) {
        return remoteSource.updateDispatchAssociate(body, continuation);
    }

    /**
     * Sends a map built by the caller to acceptBooking. The acceptBooking(Booking, Location, List)
     * overload builds that map itself from bookId, geo and services.
     */
    public Object remoteLoadOrders(HashMap<String, Object> body,
            Continuation<? super AcceptBookResponse> continuation) {
        return remoteSource.acceptBooking(body, continuation);
    }

    public Object complete(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.complete(body, continuation);
    }

    public RouteInfo getBookSummary(String bookId) {
        return localSource.getBookSummary(bookId);
    }

    public Object getSettingMarketPlace(HashMap<String, Object> body,
            Continuation<? super MarketplaceSettings> continuation) {
        return remoteSource.getSettingMarketPlace(body, continuation);
    }

    /**
     * getPendingCount, getRetryCount (getPendingTripCount), getQueueSize (getBookingCount),
     * getLoadCount (getChatMessageCount) and getTripCount are distinct store counters. Choose by
     * the store method each one calls.
     */
    public int getPendingCount() {
        return localSource.getPendingCount();
    }

    /**
     * accepted is forwarded as acceptJob's second argument. remoteSendOrders2, accept and
     * confirmBooking call the remote accept instead.
     */
    public Object remoteSendOrders(HashMap<String, Object> body, boolean accepted,
            Continuation<? super AcceptBookResponse> continuation) {
        return remoteSource.acceptJob(body, accepted, continuation);
    }

    /**
     * The wrapper around connectSocket that takes its URL from the caller. syncQueries passes it
     * getServerUrl, while initLogin calls connectSocket directly with baseUrl, which is a separate
     * stored value.
     */
    public void setServerUrl(String server) {
        remoteSource.connectSocket(server);
    }

    public Object getSettlementReport(HashMap<String, Object> body,
            Continuation<? super SettlementSummaryResponse> continuation) {
        return remoteSource.getSettlementReport(body, continuation);
    }

    public Object noShowCountDown(JSONObject body,
            Continuation<? super NoShowResponse> continuation) {
        return remoteSource.noShowCountDown(body, continuation);
    }

    /**
     * Location updates go out as a HashMap body. remoteSendElement sends a JsonElement to
     * sendTrackOnline instead and resolves to a Retrofit Response of Void.
     */
    public Object updateDriverLocation(HashMap<String, Object> body,
            Continuation<Object> continuation) {
        return remoteSource.updateDriverLocation(body, continuation);
    }

    /**
     * The same remote call as accept. enabled lands in the position that accept names isPreOrder.
     */
    public Object remoteSendOrders2(JSONObject body, boolean enabled,
            Continuation<? super AcceptBookResponse> continuation) {
        return remoteSource.accept(body, enabled, continuation);
    }

    /**
     * Resolves to a Booking, the same type addBook stores locally.
     */
    public Object cabHailing(JSONObject body,
            Continuation<? super Booking> continuation) {
        return remoteSource.cabHailing(body, continuation);
    }

    /**
     * deny sends a single JSONObject. remoteUploadList sends a list of maps to denyBooking in one
     * call.
     */
    public Object deny(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.deny(body, continuation);
    }

    public Object accept(JSONObject body, boolean isPreOrder,
            Continuation<? super AcceptBookResponse> continuation) {
        return remoteSource.accept(body, isPreOrder, continuation);
    }

    public String getVehicleTypeName() {
        return localSource.getVehicleTypeName();
    }

    /**
     * This method and the next four display switches each take the vehicle-type String and forward
     * it unchanged; a null type reaches the store as null.
     */
    public boolean isHidePassengerInfo(String vehicleType) {
        return localSource.isHidePassengerInfo(vehicleType);
    }

    public boolean isHidePaymentMethod(String vehicleType) {
        return localSource.isHidePaymentMethod(vehicleType);
    }

    public boolean isShowDestination(String vehicleType) {
        return localSource.isShowDestination(vehicleType);
    }

    public boolean isShowDestinationReservation(String vehicleType) {
        return localSource.isShowDestinationReservation(vehicleType);
    }

    public boolean isShowEtaFare(String vehicleType) {
        return localSource.isShowEtaFare(vehicleType);
    }

    public Object sendF1Event(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.sendF1Event(body, continuation);
    }

    /**
     * Resolves to an IntercityTrip, the type saveTrip and updateTrip store locally.
     */
    public Object acceptTrip(HashMap<String, Object> body,
            Continuation<? super IntercityTrip> continuation) {
        return remoteSource.acceptTrip(body, continuation);
    }

    /** Starts the driver's intercity trip (body: tripId) on the server. */
    public Object startTripIntercity(JSONObject body,
            Continuation<? super TripStartIntercityResponse> continuation) {
        return remoteSource.startTripIntercity(body, continuation);
    }

    /**
     * The trip's bookings are removed before the trip is cancelled, and both calls use the same
     * tripId. Nothing is rolled back if cancelTrip throws after the bookings are gone.
     */
    public void clearTrip(String tripId) {
        localSource.removeBookingsByTrip(tripId);
        localSource.cancelTrip(tripId);
    }

    /**
     * getVersion reads getVersionNumber, getRetryLimit reads getServerVersion, and
     * getClientVersion reads getVersionName; these are three distinct version values.
     */
    public int getVersion() {
        return localSource.getVersionNumber();
    }

    public Object getShortLinkShare(HashMap<String, Object> body,
            Continuation<? super ShortLinkShareResponse> continuation) {
        return remoteSource.getShortLinkShare(body, continuation);
    }

    /**
     * isSignedIn, isLocked and isSessionValid all return the store's isSessionValid, so they
     * always agree.
     */
    public boolean isSignedIn() {
        return localSource.isSessionValid();
    }

    /**
     * The whole list of maps goes to denyBooking in one remote call.
     */
    public Object remoteUploadList(ArrayList<HashMap<String, Object>> body,
            Continuation<Object> continuation) {
        return remoteSource.denyBooking(body, continuation);
    }

    /**
     * Uses removeBookingById. deleteBook and removeBook both use the store's removeBook, a
     * separate store path.
     */
    public void clearBook(String bookId) {
        localSource.removeBookingById(bookId);
    }

    public Object getTokenMapProvider(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.getTokenMapProvider(body, continuation);
    }

    public boolean isAuthorized() {
        return localSource.isPermissionGranted();
    }

    public boolean isLocked() {
        return localSource.isSessionValid();
    }

    public Object offerTrip(HashMap<String, Object> body,
            Continuation<? super OfferResponse> continuation) {
        return remoteSource.offerTrip(body, continuation);
    }

    public void setEmail(String email) {
        localSource.setEmail(email);
    }

    /**
     * Stores the vehicle through setDriverType. getVehicle reads a vehicle back through the
     * store's getVehicle.
     */
    public void saveVehicle(VehicleInfo vehicle) {
        localSource.setDriverType(vehicle);
    }

    public Object deleteListCreditToken(JSONObject body,
            Continuation<? super DeleteCreditTokenResponse> continuation) {
        return remoteSource.deleteListCreditToken(body, continuation);
    }

    public Object getEarning(HashMap<String, Object> body,
            Continuation<? super EarningResponse> continuation) {
        return remoteSource.getEarning(body, continuation);
    }

    public Object noShow(JSONObject body,
            Continuation<? super NoShowResult> continuation) {
        return remoteSource.noShow(body, continuation);
    }

    public void updateBookLds(String bookId, List<Address> list) {
        localSource.setAddresses(bookId, list);
    }

    /**
     * ids, jobs and location go to saveLocations together. Nothing here checks that ids and jobs
     * have matching sizes.
     */
    public void syncJobs(ArrayList<String> ids, List<Booking> jobs,
            Location location) {
        localSource.saveLocations(ids, jobs, location);
    }

    public void clearAllData() {
        localSource.clearAllData();
    }

    /**
     * Returns the store's dark-mode flag from isDarkModeEnabled; it does not look at any list.
     */
    public boolean isEmpty() {
        return localSource.isDarkModeEnabled();
    }

    /**
     * isActive, isActivated and isDriverVerified all read isDriverActive.
     */
    public boolean isActive() {
        return localSource.isDriverActive();
    }

    public Object otherApps(HashMap<String, Object> body,
            Continuation<Object> continuation) {
        return remoteSource.otherApps(body, continuation);
    }

    public Object deleteListInbox(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.deleteListInbox(body, continuation);
    }

    /**
     * Returns the incoming-request setting from isIncomingRequestEnabled.
     */
    public boolean isDirty() {
        return localSource.isIncomingRequestEnabled();
    }

    /**
     * Reads the socket flag at the moment of the call, so the answer can change right after;
     * isRemoteReady makes the same call.
     */
    public boolean isConnected() {
        return remoteSource.isSocketConnected();
    }

    public Object requestChangePaymentMethod(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.requestChangePaymentMethod(body, continuation);
    }

    /**
     * param goes between body and the continuation. updateCommitment can keep the resolved
     * ReferralInfo locally through setReferralInfo.
     */
    public Object updateKeyReferralEdited(HashMap<String, Object> body, String param,
            Continuation<? super ReferralInfo> continuation) {
        return remoteSource.updateKeyReferralEdited(body, param, continuation);
    }

    public void addEntry(ServerRemoteConfig config) {
        localSource.saveServerSettings(config);
    }

    public void deleteBook(String bookId) {
        localSource.removeBook(bookId);
    }

    /**
     * getAccessToken and getToken read two different stored values, getAccessToken and
     * getDriverToken.
     */
    public String getAccessToken() {
        return localSource.getAccessToken();
    }

    public boolean isAvailable() {
        return localSource.isDriverOnline();
    }

    public Object pushLanguage(HashMap<String, Object> body,
            Continuation<Object> continuation) {
        return remoteSource.pushLanguage(body, continuation);
    }

    /**
     * Its only effect is setLastTimeVerified with no argument, so the store picks the value it
     * records.
     */
    public void clearBacklog() {
        localSource.setLastTimeVerified();
    }

    public Object addContact(HashMap<String, Object> body,
            Continuation<Object> continuation) {
        return remoteSource.addContact(body, continuation);
    }

    /**
     * Keys are Long and values are Double, written through setSurcharges. getBalance reads one
     * boxed Double through getSurcharge, which can be null.
     */
    public void writeElements(HashMap<Long, Double> elements) {
        localSource.setSurcharges(elements);
    }

    public Double getBalance() {
        return localSource.getSurcharge();
    }

    public String getTimezone() {
        return localSource.getTimeZone();
    }

    public Object readInbox(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.readInbox(body, continuation);
    }

    /**
     * setZones and getZones use the store's methods of the same names. getListBooking sends the
     * zones list its caller passes in, not this stored one.
     */
    public void setZones(ArrayList<String> zones) {
        localSource.setZones(zones);
    }

    public Object createCreditToken(JSONObject body,
            Continuation<? super CreditTokenResponse> continuation) {
        return remoteSource.createCreditToken(body, continuation);
    }

    public Object dropExtraDestination(JSONObject body,
            Continuation<? super DropExtraDestinationResponse> continuation) {
        return remoteSource.dropExtraDestination(body, continuation);
    }

    /**
     * Fetches the face-mask setting remotely. getFaceMask and setFaceMaskAuth read and write the
     * local copy, so keeping a fetched value takes an explicit setFaceMaskAuth call.
     */
    public Object getFaceMaskAuthSetting(HashMap<String, Object> body,
            Continuation<? super Config.FaceMaskAuth> continuation) {
        return remoteSource.getFaceMaskAuthSetting(body, continuation);
    }

    public List<IntercityTrip> getActiveTrips() {
        return localSource.getActiveTrips();
    }

    public Config.TripStatusInfo getTripStatus() {
        return localSource.getTripStatusInfo();
    }

    public Object received(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.received(body, continuation);
    }

    /**
     * oldToken is an int forwarded as setMessageStatus's second argument.
     */
    public void setMessagesUnread(String messagesId, int oldToken) {
        localSource.setMessageStatus(messagesId, oldToken);
    }

    public void setDriverInfo(ContactInfo driverInfo) {
        localSource.saveDriverInfo(driverInfo);
    }

    public Object deliveryComplete(JSONObject body,
            Continuation<? super DeliveryCompleteResponse> continuation) {
        return remoteSource.deliveryComplete(body, continuation);
    }

    public Config.FaceMaskAuth getFaceMask() {
        return localSource.getFaceMaskAuth();
    }

    public IntercityTrip getCurrentTrip() {
        return localSource.getCurrentTrip();
    }

    public Object receivedMP(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.receivedMP(body, continuation);
    }

    public Object deliveryDeliver(JSONObject body,
            Continuation<? super ReturnResponse> continuation) {
        return remoteSource.deliveryDeliver(body, continuation);
    }

    /**
     * Returns the array from getFleetCodes. getTags returns the vehicle-type ids, a separate
     * array.
     */
    public String[] getPermissions() {
        return localSource.getFleetCodes();
    }

    public int getRetryCount() {
        return localSource.getPendingTripCount();
    }

    /**
     * Returns getLastStatusCode's value.
     */
    public int getPriority() {
        return localSource.getLastStatusCode();
    }

    /**
     * Its only effect is the remote refreshToken; no local value is cleared.
     */
    public void clearRemote() {
        remoteSource.refreshToken();
    }

    /**
     * Delegates to setPassword, which changes only the password. updateAccount rewrites
     * all account fields.
     */
    public void setNewPassword(String newPW) {
        localSource.setPassword(newPW);
    }

    public String getDisplayName() {
        return localSource.getDisplayName();
    }

    public Object getMenu(String reference, String provider,
            Continuation<? super MenuItemsResponse> continuation) {
        return remoteSource.getMenu(reference, provider, continuation);
    }

    public Object removeBankProfile(HashMap<String, Object> body,
            Continuation<Object> continuation) {
        return remoteSource.removeBankProfile(body, continuation);
    }

    public void setAlive(boolean enabled) {
        localSource.setOnlineFlag(enabled);
    }

    @Override
    public void saveTrip(IntercityTrip trip) {
        localSource.saveTrip(trip);
    }

    /**
     * myOrder is forwarded with the list to saveBookings.
     */
    public void updateList(List<Booking> books, String myOrder) {
        localSource.saveBookings(books, myOrder);
    }

    /** The reservations the trips page lists; the current bookings (getBooks) stay as they are. */
    public void saveBookReservations(List<Booking> books, String myOrder) {
        localSource.saveBookReservations(books);
    }

    /**
     * Its only effect is disconnectSocket. isConnected and getStreamState then report whatever
     * state the socket client gives.
     */
    public void syncRemote() {
        remoteSource.disconnectSocket();
    }

    public Object getFleetInfo(JSONObject body,
            Continuation<? super FleetInfoResponse> continuation) {
        return remoteSource.getFleetInfo(body, continuation);
    }

    public Object getMenuDetail(HashMap<String, Object> body,
            Continuation<? super MenuDetailResponse> continuation) {
        return remoteSource.getMenuDetail(body, continuation);
    }

    /**
     * Reads getServerAddress, which is separate from getServerUrl and getBaseUrl.
     */
    public String getAddress() {
        return localSource.getServerAddress();
    }

    public Object removeContact(HashMap<String, Object> body,
            Continuation<Object> continuation) {
        return remoteSource.removeContact(body, continuation);
    }

    /**
     * The String skillId goes to the remote setVehicle. saveVehicle stores a VehicleInfo locally
     * through a separate call.
     */
    public Object setVehicle(String skillId,
            Continuation<? super SetVehicleResponse> continuation) {
        return remoteSource.setVehicle(skillId, continuation);
    }

    @Override
    public boolean isEnabled() {
        return localSource.isEnabled();
    }

    public void setTrips(List<IntercityTrip> trips) {
        localSource.setTripList(trips);
    }

    public Object getFleetInfoById(String reference, String provider,
            Continuation<? super ServerResponse> continuation) {
        return remoteSource.getFleetInfoById(reference, provider, continuation);
    }

    public ArrayList<ChatMessage> getBookMessages(String bookId) {
        return localSource.getChatMessages(bookId);
    }

    public boolean isVerified() {
        return localSource.isEmailVerified();
    }

    public Object getCashWalletInfo(HashMap<String, Object> body,
            Continuation<? super Wallets.CashWalletInfo> continuation) {
        return remoteSource.getCashWalletInfo(body, continuation);
    }

    /**
     * Writes the DeliveryInfo for one bookId through setDeliveryInfo.
     */
    public void updateBookJm(String bookId, DeliveryInfo newJm) {
        localSource.setDeliveryInfo(bookId, newJm);
    }

    @Override
    public String getAccountId() {
        return localSource.getAccountId();
    }

    /**
     * Updates a stored message through updateChatMessage and sends nothing to the server;
     * sendChatMessage is the remote call.
     */
    public void sendMessage(ChatMessage model, String bookId) {
        localSource.updateChatMessage(model, bookId);
    }

    public Object getReferralHistoryNew(HashMap<String, Object> body,
            Continuation<? super ReferralHistoryResponse> continuation) {
        return remoteSource.getReferralHistoryNew(body, continuation);
    }

    public Object getBookingMarketPlace(HashMap<String, Object> body,
            Continuation<? super BookingResponse> continuation) {
        return remoteSource.getBookingMarketPlace(body, continuation);
    }

    public void updateCommitment(ReferralInfo model) {
        localSource.setReferralInfo(model);
    }

    @Override
    public List<Booking> getTripBooks(String tripId, IntercityTrip.Status status) {
        return localSource.getTripBooks(tripId, status);
    }

    public void sendMessages(List<ChatMessage> messages) {
        localSource.setChatMessages(messages);
    }

    /**
     * Passes bookId to consumeFirstFaceMaskWarning and returns its answer.
     */
    public boolean canRemoveBook(String bookId) {
        return localSource.consumeFirstFaceMaskWarning(bookId);
    }

    public String[] getTags() {
        return localSource.getVehicleTypeIds();
    }

    /**
     * Returns element 1, the second slot, of getClientCredentials. An array shorter than two
     * throws ArrayIndexOutOfBoundsException, and a null array throws NullPointerException.
     */
    public String getClientSecret() {
        return localSource.getClientCredentials()[1];
    }

    public void setFaceMaskAuth(Config.FaceMaskAuth faceMaskAuth) {
        localSource.setFaceMaskAuth(faceMaskAuth);
    }

    public void updateServices(String reference,
            ArrayList<ServiceItem> services) {
        localSource.setBookingServices(reference, services);
    }

    /**
     * Passes only bookId and statusId. setBookingStatus also carries the boxed Integer id.
     */
    @Override
    public void updateBook(String bookId, int statusId) {
        localSource.updateBook(bookId, statusId);
    }

    public Object getFlightInfo(JSONObject body,
            Continuation<? super FlightInfo> continuation) {
        return remoteSource.getFlightInfo(body, continuation);
    }

    public int getQueueSize() {
        return localSource.getBookingCount();
    }

    public void updateServicesList(ArrayList<ServiceItem> services) {
        localSource.setServicesTypes(services);
    }

    /**
     * nextIndex is forwarded as hasTrip's second argument, and the store decides what it means.
     */
    @Override
    public boolean hasTrip(String tripId, int nextIndex) {
        return localSource.hasTrip(tripId, nextIndex);
    }

    public void updatePayments(List<PaymentCard> list) {
        localSource.setPaymentCards(list);
    }

    public String getToken() {
        return localSource.getDriverToken();
    }

    /**
     * Forwarded to setBookingTypeCount in this order: bookId, saved, id, hasDrop. id is a boxed
     * Integer and may be null.
     */
    public void updateBookFlags(String bookId, boolean saved, Integer id,
            boolean hasDrop) {
        localSource.setBookingTypeCount(bookId, saved, id, hasDrop);
    }

    /**
     * getStatus returns an int while setStatus takes a String, and each goes to its own store
     * method of the same name.
     */
    @Override
    public int getStatus() {
        return localSource.getStatus();
    }

    // ---- the home screen (MainActivity): book-off, profile page, banners, sign-in kind

    /** The saved book-off (device.bookOffTime), or null. */
    public String getBookOffTime() {
        return localSource.getBookingTimeString();
    }

    /** Keeps [language] as the driver's language. */
    public void setLanguage(String language) {
        localSource.setLanguage(language);
    }

    public String getProfileUrl() {
        return localSource.profileUrl();
    }

    public String getImagesHost() {
        return localSource.imagesHost();
    }

    public String getDefaultScreen() {
        return localSource.getDefaultScreen();
    }

    /** The fleet's profile mode (device.p_setting). */
    public int getProfileMode() {
        return localSource.getTripMode();
    }

    public boolean isOtherScreenAllowed() {
        return localSource.isOtherScreenAllowed();
    }

    /**
     * Sends both the number and the country to setPhoneNumber. The setPhoneNumber method further
     * down sends only the number, through setPhoneNumberOnly.
     */
    public void registerPhone(String phoneNumber, String country) {
        localSource.setPhoneNumber(phoneNumber, country);
    }

    public Object getHeatMapsLocation(HashMap<String, Object> body,
            Continuation<? super PaxLocationResponse> continuation) {
        return remoteSource.getHeatMapsLocation(body, continuation);
    }

    /**
     * The same store read as getDriverProfile further down.
     */
    public DriverProfile getPaymentMethod() {
        return localSource.getDriverProfile();
    }

    public boolean isActivated() {
        return localSource.isDriverActive();
    }

    public Object getCashWalletHistory(HashMap<String, Object> body,
            Continuation<? super TransactionsResponse> continuation) {
        return remoteSource.getCashWalletHistory(body, continuation);
    }

    @Override
    public void setRvsEnabled(boolean enabled) {
        localSource.setRvsEnabled(enabled);
    }

    public String getLastSync() {
        return localSource.getLastSyncTime();
    }

    public String getRegionCode() {
        return localSource.getDriverRegion();
    }

    /**
     * Sends through the remote chat call. The resolved ChatMessage can be stored locally with
     * saveChatMessage.
     */
    public Object sendChatMessage(JSONObject body,
            Continuation<? super ChatMessage> continuation) {
        return remoteSource.chat(body, continuation);
    }

    @Override
    public void addBook(Booking book) {
        localSource.addBook(book);
    }

    public void setPhoneNumber(String number) {
        localSource.setPhoneNumberOnly(number);
    }

    public int getLoadCount() {
        return localSource.getChatMessageCount();
    }

    public PaymentCard getCardByNumber(String card) {
        return localSource.getPaymentCard(card);
    }

    public int getRetryLimit() {
        return localSource.getServerVersion();
    }

    public Object updateStatusSetting(HashMap<String, Object> body,
            Continuation<? super DriverStatus> continuation) {
        return remoteSource.updateStatusSetting(body, continuation);
    }

    @Override
    public int getBookingVersion() {
        return localSource.getBookingVersion();
    }

    public Object addSignature(JSONObject body,
            Continuation<? super SignatureResponse> continuation) {
        return remoteSource.addSignature(body, continuation);
    }

    public RouteInfo getLastBook() {
        return localSource.getRouteInfo();
    }

    public Object remoteSendElement(JsonElement coordinates,
            Continuation<? super Response<Void>> continuation) {
        return remoteSource.sendTrackOnline(coordinates, continuation);
    }

    @Override
    public IntercityTrip getTripItem(String id) {
        return localSource.getTripItem(id);
    }

    /**
     * Thirteen values are forwarded by position to saveServerConfig. Eleven are Strings, so a
     * swapped pair compiles, and routePlanner is a boxed Boolean that may be null.
     */
    public void updateServerConfig(String server, String serverName,
            String fleetId, int env, Boolean routePlanner,
            String newServerLocation, String newServerReport, String client_id,
            String client_secret, String signUp, String newServerAlias,
            String newServerName, String newServerId) {
        localSource.saveServerConfig(server, serverName, fleetId, env, routePlanner,
                newServerLocation, newServerReport, client_id, client_secret, signUp,
                newServerAlias, newServerName, newServerId);
    }

    public boolean isSyncing() {
        return localSource.isSyncNeeded();
    }

    public String getClientVersion() {
        return localSource.getVersionName();
    }

    public RouteSetting getRoute() {
        return localSource.getRouteSetting();
    }

    @Override
    public void setCount(int total) {
        localSource.setCount(total);
    }

    /**
     * Seven Strings are forwarded positionally to setDriverDetails, so keep the order identical.
     */
    public void updateSettings(String username, String password,
            String deviceName, String channel, String defaultCode,
            String detectCode, String devicePassword) {
        localSource.setDriverDetails(username, password, deviceName, channel, defaultCode,
                detectCode, devicePassword);
    }

    public Object getReferralReport(HashMap<String, Object> body,
            Continuation<? super ReferralReportResponse> continuation) {
        return remoteSource.getReferralReport(body, continuation);
    }

    /**
     * Stores a long per bookId through setBookingTime. getBookDuration reads getBookingTime for
     * the same id.
     */
    public void setBookTime(String bookId, long timestamp) {
        localSource.setBookingTime(bookId, timestamp);
    }

    public void updateTranslation(String messagesId,
            TranslatedMessage translatedMessage) {
        localSource.setTripMessages(messagesId, translatedMessage);
    }

    @Override
    public String getServerUrl() {
        return localSource.getServerUrl();
    }

    /**
     * setLocation, updateLocation and setRoute store a Location through three different calls:
     * setDriverLocation, setPickupLocation with targetId, and setBookingLocation with end.
     */
    public void setLocation(Location location) {
        localSource.setDriverLocation(location);
    }

    public List<ErrorMessage> getMessages() {
        return localSource.getErrorMessages();
    }

    public String getEnvironment() {
        return localSource.getEnvironment();
    }

    public boolean isEditable() {
        return localSource.isRatingShown();
    }

    public void updateTripStatus(String tripId, IntercityTrip.Status status) {
        localSource.setTripItemStatus(tripId, status);
    }

    @Override
    public void removeBook(String bookId) {
        localSource.removeBook(bookId);
    }

    public void setRoute(Location location, String end) {
        localSource.setBookingLocation(location, end);
    }

    public String getTravelMode() {
        return localSource.getTravelMode();
    }

    public long getBookDuration(String bookId) {
        return localSource.getBookingTime(bookId);
    }

    public String getNotes() {
        return localSource.getAdditionalInfoText();
    }

    public Object getTripDetail(String deliveryState,
            Continuation<? super IntercityTrip> continuation) {
        return remoteSource.getTripDetail(deliveryState, continuation);
    }

    public boolean isHidden() {
        return localSource.consumeShowHeatMapsInstruction();
    }

    public Object getWalletBalance(HashMap<String, Object> body,
            Continuation<? super WalletBalanceResponse> continuation) {
        return remoteSource.getWalletBalance(body, continuation);
    }

    public Object withdraw(HashMap<String, Object> body, Continuation<? super WithdrawResult> continuation) {
        return remoteSource.withdraw(body, continuation);
    }

    public Object trackNotify(HashMap<String, Object> body, Continuation<? super JsonElement> continuation) {
        return remoteSource.trackNotify(body, continuation);
    }

    @Override
    public boolean isDriverOnline() {
        return localSource.isDriverOnline();
    }

    public void updateLocation(Location location, String targetId) {
        localSource.setPickupLocation(location, targetId);
    }

    /**
     * The single String argument is forwarded as is to getInboxDetail.
     */
    public Object getInboxDetail(String latitude,
            Continuation<? super InboxDetailResponse> continuation) {
        return remoteSource.getInboxDetail(latitude, continuation);
    }

    public boolean isIdle() {
        return localSource.consumeShowMessageWelcome();
    }

    @Override
    public void saveChatMessage(ChatMessage model,
            String bookId) {
        localSource.saveChatMessage(model, bookId);
    }

    public void setUsername(String username) {
        localSource.setUsername(username);
    }

    public Object getListCard(JSONObject body,
            Continuation<? super CardListResponse> continuation) {
        return remoteSource.getListCard(body, continuation);
    }

    /**
     * Returns the QueueInfo type that setQueueInfo stores, read through getQueueInfo.
     */
    public QueueInfo getStatusLog() {
        return localSource.getQueueInfo();
    }

    public boolean isUnlocked() {
        return localSource.isPinVerified();
    }

    public Object sos(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.sos(body, continuation);
    }

    @Override
    public Booking getBook(String messageId) {
        return localSource.getBook(messageId);
    }

    public Object getBanners(HashMap<String, Object> body,
            Continuation<? super List<Banner>> continuation) {
        return remoteSource.getBanners(body, continuation);
    }

    /**
     * Returns the store's getUserKey.
     */
    public String getDeviceName() {
        return localSource.getUserKey();
    }

    /**
     * Has no Continuation and no result. The local book is left in place, so removeBook or
     * clearBook must remove it separately.
     */
    public void remoteDeleteBook(String bookId) {
        remoteSource.cancelBook(bookId);
    }

    public Object uploadImageChat(MultipartBody.Part part, RequestBody content,
            Continuation<? super List<String>> continuation) {
        return remoteSource.uploadImageChat(part, content, continuation);
    }

    @Override
    public int getTotalCount() {
        return localSource.getTotalCount();
    }

    /**
     * Books the driver in (bookIn); resolves to an Integer.
     */
    public Object remoteLoadInt(Continuation<? super Integer> continuation) {
        return remoteSource.bookIn(continuation);
    }

    public Object getBook(HashMap<String, Object> body,
            Continuation<? super BookInfoResponse> continuation) {
        return remoteSource.getBook(body, continuation);
    }

    public Object getIntercityZoneName(String billingCode,
            Continuation<? super IntercityZoneNameResponse> continuation) {
        return remoteSource.getIntercityZoneName(billingCode, continuation);
    }

    /**
     * Stored receipt for a book id. The JSONObject overload fetches one remotely (ticketDetail).
     */
    public BookingFare getReceipt(String bookId) {
        return localSource.getTicket(bookId);
    }

    public HashMap<String, String> getOptions() {
        return localSource.getOptions();
    }

    public boolean isLocalOnly() {
        return localSource.consumeShowToolTip();
    }

    @Override
    public int getTripsCount() {
        return localSource.getTripsCount();
    }

    /**
     * Books the driver off for itemsPerPage minutes (bookOff); resolves to an Integer.
     */
    public Object remoteLoadInteger(int itemsPerPage,
            Continuation<? super Integer> continuation) {
        return remoteSource.bookOff(itemsPerPage, continuation);
    }

    public VehicleInfo getVehicle() {
        return localSource.getVehicle();
    }

    public boolean isMuted() {
        return localSource.consumeShowToolTipAvailable();
    }

    public Object getAboutSetting(HashMap<String, Object> body,
            Continuation<? super AboutSettingResponse> continuation) {
        return remoteSource.getAboutSetting(body, continuation);
    }

    @Override
    public String getTitle() {
        return localSource.getTitle();
    }

    public Object getReceipt(JSONObject body,
            Continuation<? super ReceiptResponse> continuation) {
        return remoteSource.ticketDetail(body, continuation);
    }

    /** One page of the driver's receipts (list-tickets-by-driver-and-status). */
    public Object fetchReceipts(HashMap<String, Object> queries,
            Continuation<? super ReceiptListResponse> continuation) {
        return remoteSource.getReceipt(queries, continuation);
    }

    public boolean isNotified() {
        return localSource.consumeShowToolTipFilter();
    }

    /**
     * Reads the socket state of the remote source synchronously.
     */
    public SocketClient.ConnectionState getStreamState() {
        return remoteSource.getSocketStatus();
    }

    @Override
    public void updateTrip(IntercityTrip it) {
        localSource.updateTrip(it);
    }

    public Object getBookingsFinished(String billingCode,
            Continuation<? super IntercityTrip> continuation) {
        return remoteSource.getBookingsFinished(billingCode, continuation);
    }

    public Object getDefaultTopUpValue(String billingCode,
            Continuation<? super TopUpValueResponse> continuation) {
        return remoteSource.getDefaultTopUpValue(billingCode, continuation);
    }

    public boolean isTracking() {
        return localSource.consumeShowToolTipMessages();
    }

    @Override
    public boolean isVehicleTypeEnabled(String param) {
        return localSource.isVehicleTypeEnabled(param);
    }

    public ArrayList<ServiceItem> getServiceList() {
        return localSource.getAdditionalServices();
    }

    public String getCountry() {
        return localSource.getCountry();
    }

    public boolean isPrivate() {
        return localSource.consumeShowToolTipMore2();
    }

    /**
     * setQueueInfo, setQueue, setQueueActive, setInQueue and setQueueJoined write queue state
     * through five different store calls. setQueue takes position as a String, while
     * setQueueJoined takes a boxed Integer.
     */
    @Override
    public void setQueueInfo(QueueInfo queueInfo) {
        localSource.setQueueInfo(queueInfo);
    }

    @Override
    public void setQueue(boolean joined, String queueId, String position) {
        localSource.setQueue(joined, queueId, position);
    }

    @Override
    public void setQueueActive(boolean joined) {
        localSource.setQueueActive(joined);
    }

    /**
     * Reads stored books for a trip.
     */
    public List<Booking> getBooksForTrip(String tripId) {
        return localSource.getBookingsByTrip(tripId);
    }

    public boolean isSelected() {
        return localSource.isVehicleSelected();
    }

    public boolean isQueued() {
        return localSource.isInQueue();
    }

    @Override
    public boolean isReadyState() {
        return localSource.isReadyState();
    }

    /**
     * id and offset are forwarded in order to getBookingsPage. A null page comes back as null,
     * unlike in getBookReservations.
     */
    public List<Booking> getBooksPage(int id, int offset) {
        return localSource.getBookingsPage(id, offset);
    }

    public ReferralInfo getCommitment() {
        return localSource.getReferralInfo();
    }

    public RoutePlan getRoutePlan() {
        return localSource.getRoutePlan();
    }

    public boolean isReferralEnabled() {
        return localSource.isReferralEnabled();
    }

    public Subscription getSubscription() {
        return localSource.getSubscription();
    }

    public boolean is24HourFormat() {
        return localSource.is24HourFormat();
    }

    @Override
    public boolean isFareVisible() {
        return localSource.isFareVisible();
    }

    @Override
    public boolean shouldShowTotalWithoutPromo() {
        return localSource.shouldShowTotalWithoutPromo();
    }

    @Override
    public String getDistanceUnit() {
        return localSource.getDistanceUnit();
    }

    /**
     * The same baseUrl that initLogin passes to connectSocket.
     */
    public String getBaseUrl() {
        return localSource.baseUrl();
    }

    @Override
    public boolean isBookValid(Booking book) {
        return localSource.isBookValid(book);
    }

    public Object getRequestAccessToken(HashMap<String, Object> body,
            Continuation<? super TokenResponse> continuation) {
        return remoteSource.requestAccessToken(body, continuation);
    }

    public Object getMyTrips(JSONObject body,
            Continuation<? super ConfirmedResponse> continuation) {
        return remoteSource.getMyTrips(body, continuation);
    }

    public boolean isStopped() {
        return localSource.isTripCompleted();
    }

    @Override
    public void setBookingNote(String bookId, String note) {
        localSource.setBookingNote(bookId, note);
    }

    /**
     * Local count of stored trips.
     */
    public int getTripCount() {
        return localSource.getTripCount();
    }

    // ---- the home screen (MainViewModel)

    public Object getPosition(JSONObject body, Continuation<Object> continuation) {
        return remoteSource.getPosition(body, continuation);
    }

    public Object getInboxUnread(HashMap<String, Object> body,
            Continuation<? super InboxUnreadResponse> continuation) {
        return remoteSource.getInboxUnread(body, continuation);
    }

    /** Accepts the marketplace booking at the driver's position with the chosen services. */
    public Object acceptBooking(Booking book, Location location, List<String> services,
            Continuation<? super AcceptBookResponse> continuation) {
        // The body's keys are bookId, geo and services. book and location must be non-null,
        // because getBookId and the coordinate getters are called on them directly.
        HashMap<String, Object> body = new HashMap<>();
        body.put("bookId", book.getBookId());
        // geo lists longitude first, then latitude: a fix at latitude 10.5 and longitude 106.7
        // becomes [106.7, 10.5]. getNearbyZones uses the opposite order in its string.
        ArrayList<Double> geo = new ArrayList<>();
        geo.add(location.getLongitude());
        geo.add(location.getLatitude());
        body.put("geo", geo);
        // A null services list is sent as an empty list, so the key always carries a list; a
        // non-null list is put by reference.
        body.put("services", services == null ? new ArrayList<String>() : services);
        // The same remote call as remoteLoadOrders; only the body is built here.
        return remoteSource.acceptBooking(body, continuation);
    }

    /** The marketplace bookings of the time range (from, to) near the position, narrowed by the filter and zones. */
    public Object getListBooking(Pair<String, String> time, FilterSetting setting, Location location,
            List<String> zones, Continuation<? super BookingResponse> continuation) {
        // time's first value is put as fromDate and its second as toDate. Both are Strings, with
        // no parsing and no check that the start comes before the end.
        HashMap<String, Object> body = new HashMap<>();
        body.put("fromDate", time.getFirst());
        body.put("toDate", time.getSecond());
        // setting must be non-null. Its services list and the zones argument are put as they are,
        // so a null becomes a null value in the map.
        body.put("services", setting.getServices());
        body.put("zones", zones);
        // The same longitude-then-latitude order as acceptBooking.
        ArrayList<Double> geo = new ArrayList<>();
        geo.add(location.getLongitude());
        geo.add(location.getLatitude());
        body.put("geo", geo);
        // The same remote call as getBookingMarketPlace, with the body built from the arguments.
        return remoteSource.getBookingMarketPlace(body, continuation);
    }

    /** The zone at the driver's position ("lat,lng"). */
    public Object getNearbyZones(Location location, Continuation<? super IntercityZoneNameResponse> continuation) {
        // Latitude comes first here: latitude 10.5 and longitude 106.7 give "10.5,106.7". The
        // doubles are joined through Double.toString, so a nonzero coordinate below 0.001 in
        // magnitude appears in E notation, such as 0.0005 as "5.0E-4".
        return remoteSource.getIntercityZoneName(location.getLatitude() + "," + location.getLongitude(),
                continuation);
    }

    /** Confirms an offered reservation (a pre-order accept). */
    public Object confirmBooking(String bookId, Continuation<? super AcceptBookResponse> continuation) {
        // Only bookId is set. With a null bookId, org.json removes the key instead of storing a
        // null.
        JSONObject body = new JSONObject();
        try {
            body.put("bookId", bookId);
        } catch (org.json.JSONException e) {
            // put's checked JSONException covers a null key or a non-finite number, and neither
            // can occur with this literal key and a String value, so the exception is rethrown
            // unchecked.
            throw new IllegalArgumentException(e);
        }
        // true goes in the position that accept names isPreOrder.
        return remoteSource.accept(body, true, continuation);
    }

    /** The booking action of [status] with its body (bookId, otwDistance): no-show, arrived or cancel. */
    public Object bookAction(int status, JSONObject body, Continuation<Object> continuation) {
        // status is compared with Booking.NO_SHOW first and Booking.ARRIVED second. Every other
        // value, unknown ones included, falls through to driverCancel, so a status matching
        // neither constant cancels the booking.
        if (status == Booking.NO_SHOW) {
            return remoteSource.noShow(body, continuation);
        } else if (status == Booking.ARRIVED) {
            return remoteSource.arriveBooking(body, continuation);
        }
        return remoteSource.driverCancel(body, continuation);
    }

    /** Points the socket at the dispatch server before an automatic login. */
    public void initLogin(Context context) {
        // Connects with the store's baseUrl, whereas syncQueries connects with getServerUrl.
        remoteSource.connectSocket(localSource.baseUrl());
    }

    public List<com.qupworld.lib.library.Country> getCountries(Context context,
            com.google.i18n.phonenumbers.PhoneNumberUtil phoneNumberUtil) {
        return PermissionUtils.INSTANCE.loadCountryLists(context).getFirst();
    }

    public String getUserId() {
        return localSource.getUserId();
    }

    public String getFleetId() {
        return localSource.getFleetId();
    }

    public String getDriverCode() {
        return localSource.getDriverCode();
    }

    public String getDriverName() {
        return localSource.getDriverName();
    }

    public String getDriverPhone() {
        return localSource.getDriverPhone();
    }

    public String getDriverAvatar() {
        return localSource.getDriverAvatar();
    }

    public DriverProfile getDriverProfile() {
        return localSource.getDriverProfile();
    }

    public BankInfo getBankInfo() {
        return localSource.getBankInfo();
    }

    public BankingConfig getBankingConfig() {
        return localSource.getBankingConfig();
    }

    public PricingRules.QuestsConfig getQuestsConfig() {
        return localSource.getQuestsConfig();
    }

    public String getSupportUrl() {
        return localSource.getHelpUrl();
    }

    public boolean isFleetLocked() {
        return localSource.isDriverSettlement();
    }

    public String getCompanyName() {
        return localSource.getCompanyName();
    }

    public String getVehicleId() {
        return localSource.getVehicleId();
    }

    public String getZoneId() {
        return localSource.getZoneId();
    }

    public String getZoneName() {
        return localSource.getZoneName();
    }

    public boolean isZoneEnabled(String zoneId) {
        return localSource.isZoneEnabled(zoneId);
    }

    public ArrayList<String> getZones() {
        return localSource.getZones();
    }

    public int getLoginType() {
        return localSource.getLoginType();
    }

    public String getVersionName() {
        return localSource.getVersionName();
    }

    /**
     * Returns getServiceConfig, the same store call that isShareEnabled makes.
     */
    public Config.AppSettings getGeneralSetting() {
        return localSource.getServiceConfig();
    }

    public Config.BannerSetting getBannerSetting() {
        return localSource.getBannerSetting();
    }

    public boolean isBannerEnabled() {
        return localSource.isBannerEnabled();
    }

    public ServiceSetting getServiceSetting() {
        return localSource.getServiceSetting();
    }

    /**
     * Writes through setTripsTypes, while getServiceSetting reads the store's getServiceSetting.
     */
    public void saveServiceSetting(ServiceSetting setting) {
        localSource.setTripsTypes(setting);
    }

    public String getWebBaseUrl() {
        return localSource.getWebBaseUrl();
    }

    public int getLevel() {
        return localSource.getLevel();
    }

    public int getMaxCars() {
        return localSource.getMaxCars();
    }

    /**
     * Counts the list from getVehicles. A null list would throw NullPointerException here.
     */
    public int getActiveCarCount() {
        return localSource.getVehicles().size();
    }

    public int getActiveCount() {
        return localSource.getActiveCount();
    }

    /** The unread inbox count (the More page's badge). */
    public int getUnreadCount() {
        return localSource.getUnreadCount();
    }

    public int getPollInterval() {
        return localSource.getPollInterval();
    }

    /** The offer timeout, in seconds. */
    public int getTimeoutSeconds() {
        // No conversion is applied to getCount's value, so the number is whatever the store keeps.
        return localSource.getCount();
    }

    public List<Booking> getBookReservations(int skip, int limit) {
        // getReservationsPage receives limit and then skip, the reverse of this method's
        // parameters: getBookReservations(20, 10) calls getReservationsPage(10, 20).
        List<Booking> books = localSource.getReservationsPage(limit, skip);
        // A null page becomes a new empty list, so callers can iterate without a null check; a
        // non-null list is returned as given.
        return books == null ? new ArrayList<Booking>() : books;
    }

    public List<IntercityTrip> getIntercityTrips(int skip, int limit) {
        // Uses the same limit-then-skip order and null-to-empty rule as getBookReservations, but
        // on getTripsPage.
        List<IntercityTrip> trips = localSource.getTripsPage(limit, skip);
        return trips == null ? new ArrayList<IntercityTrip>() : trips;
    }

    public void clearBookings() {
        localSource.clearBookings();
    }

    public boolean hasBook(String bookId) {
        // A null from getBook means the booking is absent; any non-null booking counts as present.
        return localSource.getBook(bookId) != null;
    }

    public void saveDriverStatus(int status) {
        localSource.saveDriverStatus(status);
    }

    /**
     * minutes is forwarded with online to setOnline, with no range check here.
     */
    public void setOnline(boolean online, int minutes) {
        localSource.setOnline(online, minutes);
    }

    public void setCarStatus(String status) {
        localSource.setCarStatus(status);
    }

    public void setAutoAcceptEnabled(boolean enabled) {
        localSource.setAutoAcceptEnabled(enabled);
    }

    public void setUnreadCount(int count) {
        localSource.setUnreadCount(count);
    }

    // the queue

    public String getQueueId() {
        return localSource.getQueueId();
    }

    public void setInQueue(boolean inQueue) {
        localSource.setInQueue(inQueue);
    }

    public void setQueueJoined(boolean joined, String queueId, Integer position) {
        localSource.setQueueJoined(joined, queueId, position);
    }

    public void saveQueueRange(int range) {
        localSource.saveQueueRange(range);
    }

    public Config.RangeInfo getRangeInfo() {
        return localSource.getRangeInfo();
    }

    public int getQueueLimit() {
        return localSource.getQueueLimit();
    }

    public int getQueueCount() {
        return localSource.getQueueCount();
    }

    /**
     * isQueue calls the store's isQueue, while isQueueActive and isQueued both call isInQueue.
     */
    public boolean isQueue() {
        return localSource.isQueue();
    }

    public boolean isQueueActive() {
        return localSource.isInQueue();
    }

    public boolean isQueueEnabled() {
        return localSource.isQueueEnabled();
    }

    public boolean isQueueRouteEnabled() {
        return localSource.isQueueRouteEnabled();
    }

    public boolean isKeepQueue() {
        return localSource.isKeepQueue();
    }

    // switches

    public boolean isLoggedIn() {
        return localSource.isLoggedIn();
    }

    public boolean isSessionValid() {
        return localSource.isSessionValid();
    }

    public boolean isInboxEnabled() {
        return localSource.isInboxEnabled();
    }

    public boolean isLocationServiceOn(boolean highAccuracy) {
        return localSource.isLocationEnabled();
    }

    public boolean isAppOpen() {
        return localSource.isAppOpen();
    }

    public boolean isAutoAccept() {
        return localSource.isAutoAcceptEnabled();
    }

    public boolean isAutoAssign() {
        return localSource.isAutoAssign();
    }

    public boolean isBalanceCheckEnabled() {
        return localSource.isBalanceCheckEnabled();
    }

    public boolean isBookingEnabled() {
        return localSource.isBookingEnabled();
    }

    public boolean isBookingSupported(String vehicleType) {
        return localSource.isBookingSupported(vehicleType);
    }

    public boolean isCarHailingEnabled() {
        return localSource.isCarHailingEnabled();
    }

    public boolean isCarHailingLogged(String vehicleType) {
        return localSource.isCarHailingLogged(vehicleType);
    }

    public boolean isVehicleAllowed(String vehicleType) {
        return localSource.isVehicleAllowed(vehicleType);
    }

    public boolean isVehicleApproved(String vehicleType) {
        return localSource.hasVehicleType(vehicleType);
    }

    public boolean isVehicleTypeSupport(String vehicleType) {
        return localSource.isVehicleTypeEnabled(vehicleType);
    }

    public boolean isParcelSupported(String vehicleType) {
        return localSource.isParcelSupported(vehicleType);
    }

    public boolean isEarningsLocked(String vehicleType) {
        return localSource.isEarningsLocked(vehicleType);
    }

    public boolean isCompleteProfile() {
        return localSource.isProfileComplete();
    }

    public boolean isConfirmPending() {
        return localSource.isConfirmPending();
    }

    public boolean isDriverInTrip() {
        return localSource.isDriverInTrip();
    }

    /**
     * A level above zero means enabled; zero and any negative level count as off. getLevel returns
     * the raw value.
     */
    public boolean isDriverLevelEnabled() {
        return localSource.getLevel() > 0;
    }

    public boolean isDriverVerified() {
        return localSource.isDriverActive();
    }

    public boolean isFareShown() {
        return localSource.isFareVisible();
    }

    public boolean isHistoryEnabled() {
        return localSource.isHistoryEnabled();
    }

    public boolean isHomeVisible() {
        return localSource.isHomeVisible();
    }

    public boolean isIndependentRequest() {
        return localSource.isIndependentRequest();
    }

    public boolean isIndependentSchedule() {
        return localSource.isIndependentSchedule();
    }

    public boolean isInfoGpsNotEnough() {
        return localSource.isInfoGpsNotEnough();
    }

    public boolean isMapEnabled() {
        return localSource.isMapEnabled();
    }

    public boolean isPromoActive() {
        return localSource.isPromoActive();
    }

    public boolean isRecordsVisible() {
        return localSource.isRecordsVisible();
    }

    /**
     * True whenever getRoutePlan returns any object, whatever its content.
     */
    public boolean isRoutePlanned() {
        return localSource.getRoutePlan() != null;
    }

    public boolean isScheduleEnabled() {
        return localSource.isScheduleEnabled();
    }

    /**
     * One or more trips from getTripCount means pending; zero or a negative count means none.
     */
    public boolean isSchedulePending() {
        return localSource.getTripCount() > 0;
    }

    public boolean isShareEnabled() {
        // A null config counts as off, and getShareEnabled is read only on the non-null object
        // just checked.
        Config.AppSettings settings = localSource.getServiceConfig();
        return settings != null && settings.getShareEnabled();
    }

    public boolean isSpecial() {
        return localSource.isSpecial();
    }

    public boolean isTripRequested() {
        return localSource.isTripRequested();
    }

    public boolean isTripRunning() {
        // True when getCurrentTrip returns any trip; the trip's status is not checked.
        return localSource.getCurrentTrip() != null;
    }

    public boolean isWaitingForRide() {
        // Makes two separate store reads. Online and in a trip gives false, and offline gives
        // false without calling isDriverInTrip, because && stops at the first false.
        return localSource.isOnlineMode() && !localSource.isDriverInTrip();
    }

    public boolean isWalletEnabled() {
        return localSource.isWalletEnabled();
    }

    public boolean isWalletSupported() {
        return localSource.isWalletSupported();
    }

}
