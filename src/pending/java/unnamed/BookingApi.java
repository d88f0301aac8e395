package unnamed;

import android.content.Context;
import android.location.Location;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

/**
 * Facade over one local store and one remote source. Every method forwards to exactly one of them
 * and keeps no state of its own, so behaviour on null, empty or failing input is whatever the
 * delegate does. Being a singleton, all injected users share the same pair of sources.
 */
@Singleton
public final class BookingApi implements PersistentStore {

    /**
     * Public and final: callers may reach the store directly, but it cannot be swapped after
     * construction.
     */
    public final SqlPersistentStore localSource;
    /**
     * Also public and final. Socket state lives here (see setServerUrl, syncRemote,
     * isRemoteReady), so every user of this singleton sees the same connection.
     */
    public final RemoteDataSource remoteSource;

    /**
     * Both sources come from the injector. This constructor does no null check and does no other
     * work.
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
     * Methods that take a Continuation follow the Kotlin suspend-function calling convention. The
     * Object returned is either the result itself or the coroutine-suspended marker, in which case
     * the result arrives through the continuation. Callers must not cast it before checking for
     * that marker.
     */
    public Object remoteLoadJson(JSONObject body,
            Continuation<? super CancelTripResponse> continuation) {
        return remoteSource.cancelTripIntercity(body, continuation);
    }

    public SettingsData getSettings() {
        return localSource.getSettings();
    }

    /**
     * Resolves to the remote getListDispatchAssociate result.
     */
    public Object remoteLoadSession(
            Continuation<? super SessionResponse> continuation) {
        return remoteSource.getListDispatchAssociate(continuation);
    }

    /**
     * Delegates to consumeRemindMiui. A "consume" call may change stored state, so two calls in a
     * row need not return the same value.
     */
    public boolean isActiveFlag() {
        return localSource.consumeRemindMiui();
    }

    public List<BonusValue> getVehicles() {
        return localSource.getVehicles();
    }

    public boolean isSynced() {
        return localSource.isSynced();
    }

    public boolean isIdStored(String id) {
        return localSource.isIdStored(id);
    }

    @Override
    public ContactInfo getDriverInfo() {
        return localSource.getDriverInfo();
    }

    /**
     * Sends the body to the remote changePassword call.
     */
    public Object remoteLoadNotify(JSONObject body,
            Continuation<? super NotifyResponse> continuation) {
        return remoteSource.changePassword(body, continuation);
    }

    /**
     * Sends the map to the remote getClientSecret call and resolves to a ProfileResponse.
     */
    public Object remoteSaveMap(HashMap<String, Object> body,
            Continuation<? super ProfileResponse> continuation) {
        return remoteSource.getClientSecret(body, continuation);
    }

    public Object getDocuments(JSONObject body,
            Continuation<? super ArrayList<DocumentModel>> continuation) {
        return remoteSource.getDocuments(body, continuation);
    }

    /**
     * Delegates to consumeRemindRunBackground. The same repeat-call caution as isActiveFlag
     * applies.
     */
    public boolean isTrackingEnabled() {
        return localSource.consumeRemindRunBackground();
    }

    public ValuePair<String, String> getMetadata() {
        return localSource.getMetadata();
    }

    public boolean isPaused() {
        return localSource.isPaused();
    }

    public void setServices(ArrayList<ServiceOption> services) {
        localSource.setAdditionalServices(services);
    }

    @Override
    public void setEnabled(boolean enabled) {
        localSource.setEnabled(enabled);
    }

    /**
     * useJsonArrayBody is passed through unchanged to checkDriverBalance, which decides how the
     * body is sent.
     */
    public Object remoteSubmitOp(JSONObject body, boolean useJsonArrayBody,
            Continuation<? super DriverBalance> continuation) {
        return remoteSource.checkDriverBalance(body, useJsonArrayBody, continuation);
    }

    /**
     * The key is handed to getConfigRemote as is. A result can be kept locally with addEntry.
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

    public boolean isIdEnabled(String id) {
        return localSource.isIdEnabled(id);
    }

    public boolean isReady() {
        return localSource.isReady();
    }

    public void setReadyFlag(boolean enabled) {
        localSource.setReadyFlag(enabled);
    }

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

    public List<CatalogItem> getCatalog() {
        return localSource.getCatalog();
    }

    public Object getReportSettlement(HashMap<String, Object> body,
            Continuation<? super SettlementReportResponse> continuation) {
        return remoteSource.getReportSettlement(body, continuation);
    }

    public boolean isStarted() {
        return localSource.isStarted();
    }

    public boolean isPending() {
        return localSource.isPending();
    }

    public void setAvatar(String avatar) {
        localSource.setAvatar(avatar);
    }

    @Override
    public List<Booking> getBooks() {
        return localSource.getBooks();
    }

    /**
     * Forwards all five values in order to checkFleetCode. The order matters because several
     * parameters share the type String.
     */
    public Object remoteRegister(String credential, String mobile,
            String fleetCode, Location location, String vehicleType,
            Continuation<? super FleetCodeResponse> continuation) {
        return remoteSource.checkFleetCode(credential, mobile, fleetCode, location, vehicleType,
                continuation);
    }

    public Object getContacts(Continuation<? super ContactsResponse> continuation) {
        return remoteSource.getContacts(continuation);
    }

    public List<PaymentCard> getCards() {
        return localSource.getCards();
    }

    /**
     * Arguments go to getRouteDetail in the same order. The access token is supplied by the
     * caller, not read from the local store.
     */
    public Object getRouteDetail(String route, int lastIndex, String accessToken,
            Continuation<? super RouteDetailResponse> continuation) {
        return remoteSource.getRouteDetail(route, lastIndex, accessToken, continuation);
    }

    public boolean isValidServer(String server) {
        return localSource.isValidServer(server);
    }

    public Object joinQueue(JSONObject body,
            Continuation<? super JoinQueueResponse> continuation) {
        return remoteSource.joinQueue(body, continuation);
    }

    public Object updateBankingInfo(HashMap<String, Object> body,
            Continuation<? super BankingInfoResponse> continuation) {
        return remoteSource.updateBankingInfo(body, continuation);
    }

    @Override
    public void markBook(String bookId, Integer id, int statusId) {
        localSource.markBook(bookId, id, statusId);
    }

    public Object checkIntercity(Continuation<? super IntercityCheckResponse> continuation) {
        return remoteSource.checkIntercity(continuation);
    }

    public Object getContentShareReferral(String orderId, String otp,
            String pickingDrop, String billingCode,
            Continuation<? super ReferralShareContent> continuation) {
        return remoteSource.getContentShareReferral(orderId, otp, pickingDrop, billingCode,
                continuation);
    }

    public Object getListQueue(JSONObject body,
            Continuation<? super ArrayList<QueueItem>> continuation) {
        return remoteSource.getListQueue(body, continuation);
    }

    public Object getSosPhoneNumber(JSONObject body,
            Continuation<? super SosPhoneResponse> continuation) {
        return remoteSource.getSosPhoneNumber(body, continuation);
    }

    /**
     * Returns isActiveFlagA from the local store.
     */
    public boolean isEnabledA() {
        return localSource.isActiveFlagA();
    }

    /**
     * Delegates to needsVerification. The boolean result comes from that call, not from a stored
     * flag.
     */
    public boolean applyFlag(boolean enabled) {
        return localSource.needsVerification(enabled);
    }

    public void setBookFlags(String bookId, boolean hasDrop, List<String> drops) {
        localSource.setBookFlags(bookId, hasDrop, drops);
    }

    @Override
    public void refresh() {
        localSource.refresh();
    }

    /**
     * Resolves through checkIntercityInList, which has the same response type as checkIntercity.
     */
    public Object remoteLoadProfile(Continuation<? super IntercityCheckResponse> continuation) {
        return remoteSource.checkIntercityInList(continuation);
    }

    public List<Currency> getCurrencies() {
        return localSource.getCurrencies();
    }

    public Object getListRoute(int totalCount, String mobile,
            Continuation<? super List<ScheduleItem>> continuation) {
        return remoteSource.getListRoute(totalCount, mobile, continuation);
    }

    public String getDeviceId() {
        return localSource.getDeviceId();
    }

    /**
     * Returns isVisibleFlag from the local store.
     */
    public boolean isVisible() {
        return localSource.isVisibleFlag();
    }

    public Object leaveQueue(JSONObject body,
            Continuation<? super LeaveQueueResponse> continuation) {
        return remoteSource.leaveQueue(body, continuation);
    }

    /**
     * Sends the map to the remote updateContact call. The continuation is untyped, so callers cast
     * the result themselves.
     */
    public Object remoteLoadRaw(HashMap<String, Object> body,
            Continuation<Object> continuation) {
        return remoteSource.updateContact(body, continuation);
    }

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
     * Reads the service types, the list that updateServicesList writes.
     */
    public ArrayList<ServiceOption> getServicesList() {
        return localSource.getServicesTypes();
    }

    public String getLanguage() {
        return localSource.getLanguage();
    }

    public boolean isEnabledC() {
        return localSource.isEnabledC();
    }

    public Object getBookMessages(String reference,
            Continuation<? super List<BookMessage>> continuation) {
        return remoteSource.getBookMessages(reference, continuation);
    }

    public void setCurrency(Currency currency) {
        localSource.setCurrency(currency);
    }

    @Override
    public void setAll(boolean enabled, String message, String date) {
        localSource.setAll(enabled, message, date);
    }

    /**
     * Passes the context to the local store only. Nothing here retains it.
     */
    public void initWithContext(Context context) {
        localSource.initWithContext(context);
    }

    public Currency getCurrency() {
        return localSource.getCurrency();
    }

    public Object getListTransactionHistory(HashMap<String, Object> body,
            Continuation<? super TransactionHistoryResponse> continuation) {
        return remoteSource.getListTransactionHistory(body, continuation);
    }

    public String getLocale() {
        return localSource.getLocale();
    }

    public boolean isDisabled() {
        return localSource.isDisabled();
    }

    public Object getLogLevel(String identifier,
            Continuation<? super LogLevelResponse> continuation) {
        return remoteSource.getLogLevel(identifier, continuation);
    }

    public Object updateOnTheWayDistance(JSONObject body,
            Continuation<? super OnTheWayDistanceResponse> continuation) {
        return remoteSource.updateOnTheWayDistance(body, continuation);
    }

    @Override
    public void setMode(boolean targetMode, int maxAgeSeconds) {
        localSource.setMode(targetMode, maxAgeSeconds);
    }

    public void reset() {
        localSource.reset();
    }

    public Object getCustomerByPhone(HashMap<String, Object> body,
            Continuation<? super CustomerResponse> continuation) {
        return remoteSource.getCustomerByPhone(body, continuation);
    }

    public List<IntercityTrip> getTrips(int minItems, int maxItems) {
        return localSource.getTrips(minItems, maxItems);
    }

    public String getSession() {
        return localSource.getSession();
    }

    public boolean isOnline() {
        return localSource.isOnline();
    }

    /**
     * Order matters here. connectSocket must receive the server for the current account id before
     * login sends the queries. If getAccountId returns null, that null is passed straight to
     * connectSocket.
     */
    public void syncQueries(JSONObject queries, QueryRequest.Callback callback) {
        // Point the remote source at the current account's server before sending
        setServerUrl(getAccountId());
        remoteSource.login(queries, callback);
    }

    public void updateBookLd(String bookId, Address newAddress) {
        localSource.updateBookLd(bookId, newAddress);
    }

    @Override
    public int getCount() {
        return localSource.getCount();
    }

    public void clearSessions() {
        localSource.clearSessions();
    }

    public String getPreferredLocale() {
        return localSource.getPreferredLocale();
    }

    public Object getListTripsOfRoute(int id, int startDistance, String endDistance, int isEnd,
            Continuation<? super List<IntercityTrip>> continuation) {
        return remoteSource.getListTripsOfRoute(id, startDistance, endDistance, isEnd, continuation);
    }

    public String getRegion() {
        return localSource.getRegion();
    }

    public boolean isStale() {
        return localSource.isStale();
    }

    /**
     * Sends the body to the remote logout call. Local session data is left alone; see clearSession
     * and clearSessions for that.
     */
    public Object remoteLoadObj(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.logout(body, continuation);
    }

    /**
     * Sends the body to the remote updateDeviceToken call.
     */
    public Object remoteLoadObj2(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.updateDeviceToken(body, continuation);
    }

    @Override
    public void cancelTrip(String tripId) {
        localSource.cancelTrip(tripId);
    }

    /**
     * Clears the local session using the given context. No remote logout is sent.
     */
    public void clearSession(Context context) {
        localSource.clearSession(context);
    }

    public String getUserName() {
        return localSource.getUserName();
    }

    public RouteInfo getBookById(String bookId) {
        return localSource.getBookById(bookId);
    }

    public ArrayList<TripListItem> getTripsList() {
        return localSource.getTripsList();
    }

    /**
     * Reports the live socket state of the remote source. Nothing is read from the local store.
     */
    public boolean isRemoteReady() {
        return remoteSource.isSocketConnected();
    }

    public boolean isIdValid(String id) {
        return localSource.isIdValid(id);
    }

    public Object updateDispatchAssociate(HashMap<String, Object> body,
            Continuation<? super SessionResponse> continuation) {
        return remoteSource.updateDispatchAssociate(body, continuation);
    }

    /**
     * Sends the map to the remote acceptBooking call.
     */
    public Object remoteLoadOrders(HashMap<String, Object> body,
            Continuation<? super AcceptBookResponse> continuation) {
        return remoteSource.acceptBooking(body, continuation);
    }

    public Object complete(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.complete(body, continuation);
    }

    public boolean isNetworkAvailable() {
        return localSource.isNetworkAvailable();
    }

    public RouteInfo getBookSummary(String bookId) {
        return localSource.getBookSummary(bookId);
    }

    public Object getSettingMarketPlace(HashMap<String, Object> body,
            Continuation<? super MarketPlaceSettingResponse> continuation) {
        return remoteSource.getSettingMarketPlace(body, continuation);
    }

    public boolean isStored(String id) {
        return localSource.isStored(id);
    }

    public int getPendingCount(String systemStatus) {
        return localSource.getPendingCount(systemStatus);
    }

    public void setBookState(String bookId, boolean isOpen) {
        localSource.setBookState(bookId, isOpen);
    }

    /**
     * Sends the map to acceptJob. The accepted flag is passed through as is.
     */
    public Object remoteSendOrders(HashMap<String, Object> body, boolean accepted,
            Continuation<? super AcceptBookResponse> continuation) {
        return remoteSource.acceptJob(body, accepted, continuation);
    }

    /**
     * Despite the name, nothing is stored. This opens a socket to the given server on the remote
     * source.
     */
    public void setServerUrl(String server) {
        remoteSource.connectSocket(server);
    }

    public String getOwner() {
        return localSource.getOwner();
    }

    public ArrayList<String> getIdentifiers() {
        return localSource.getIdentifiers();
    }

    public Object getSettlementReport(HashMap<String, Object> body,
            Continuation<? super SettlementSummaryResponse> continuation) {
        return remoteSource.getSettlementReport(body, continuation);
    }

    public boolean isSubscribed() {
        return localSource.isSubscribed();
    }

    public Object noShowCountDown(JSONObject body,
            Continuation<? super NoShowResponse> continuation) {
        return remoteSource.noShowCountDown(body, continuation);
    }

    public Object updateDriverLocation(HashMap<String, Object> body,
            Continuation<Object> continuation) {
        return remoteSource.updateDriverLocation(body, continuation);
    }

    /**
     * Sends the body to the remote accept call, with the flag passed through.
     */
    public Object remoteSendOrders2(JSONObject body, boolean enabled,
            Continuation<? super AcceptBookResponse> continuation) {
        return remoteSource.accept(body, enabled, continuation);
    }

    public Object cabHailing(JSONObject body,
            Continuation<? super Booking> continuation) {
        return remoteSource.cabHailing(body, continuation);
    }

    public UserProfile getProfile() {
        return localSource.getProfile();
    }

    public ArrayList<VehicleType> getVehicleTypes() {
        return localSource.getVehicleTypes();
    }

    /**
     * Returns the local payment info as a DriverProfile.
     */
    public DriverProfile getPayment() {
        return localSource.getPaymentInfo();
    }

    public boolean isInitialized() {
        return localSource.isInitialized();
    }

    public Object deny(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.deny(body, continuation);
    }

    public Object sendF1Event(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.sendF1Event(body, continuation);
    }

    public Object acceptTrip(HashMap<String, Object> body,
            Continuation<? super IntercityTrip> continuation) {
        return remoteSource.acceptTrip(body, continuation);
    }

    public void clearTrip(String tripId) {
        localSource.clearTrip(tripId);
    }

    public String getSessionId() {
        return localSource.getSessionId();
    }

    public int getVersion() {
        return localSource.getVersion();
    }

    public Object getShortLinkShare(HashMap<String, Object> body,
            Continuation<? super ShortLinkShareResponse> continuation) {
        return remoteSource.getShortLinkShare(body, continuation);
    }

    public boolean isSignedIn() {
        return localSource.isSignedIn();
    }

    /**
     * Sends the list of maps to the remote denyBooking call as one request.
     */
    public Object remoteUploadList(ArrayList<HashMap<String, Object>> body,
            Continuation<Object> continuation) {
        return remoteSource.denyBooking(body, continuation);
    }

    /**
     * All six values go to updateAccount in this order. They are all Strings, so swapping two of
     * them compiles without complaint.
     */
    public void updateAccount(String newSession, String newOwner,
            String newName, String newPhone, String newEmail,
            String newPass) {
        localSource.updateAccount(newSession, newOwner, newName, newPhone, newEmail, newPass);
    }

    public void setListener(AppModels.Listener listener) {
        localSource.setListener(listener);
    }

    public void clearBook(String bookId) {
        localSource.clearBook(bookId);
    }

    public String getRegistration() {
        return localSource.getRegistration();
    }

    public Object getTokenMapProvider(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.getTokenMapProvider(body, continuation);
    }

    public boolean isAuthorized() {
        return localSource.isAuthorized();
    }

    public boolean isLocked() {
        return localSource.isLocked();
    }

    public Object offerTrip(HashMap<String, Object> body,
            Continuation<? super OfferTripResponse> continuation) {
        return remoteSource.offerTrip(body, continuation);
    }

    public void setEmail(String email) {
        localSource.setEmail(email);
    }

    public void saveVehicle(Vehicle vehicle) {
        localSource.saveVehicle(vehicle);
    }

    public Object deleteListCreditToken(JSONObject body,
            Continuation<? super DeleteCreditTokenResponse> continuation) {
        return remoteSource.deleteListCreditToken(body, continuation);
    }

    public Object getEarning(HashMap<String, Object> body,
            Continuation<? super EarningResponse> continuation) {
        return remoteSource.getEarning(body, continuation);
    }

    public boolean hasConnection() {
        return localSource.hasConnection();
    }

    public boolean isRegistered() {
        return localSource.isRegistered();
    }

    public boolean isDriverPresent() {
        return localSource.isDriverPresent();
    }

    public Object noShow(JSONObject body,
            Continuation<? super NoShowConfirmResponse> continuation) {
        return remoteSource.noShow(body, continuation);
    }

    public void updateBookLds(String bookId, List<Address> list) {
        localSource.updateBookLds(bookId, list);
    }

    public void syncJobs(ArrayList<String> ids, List<Booking> jobs,
            Location location) {
        localSource.syncJobs(ids, jobs, location);
    }

    public void clearAllData() {
        localSource.clearAllData();
    }

    /**
     * Returns the stored isDarkModeEnabled value. The name of this method does not reflect that.
     */
    public boolean isEmpty() {
        return localSource.isDarkModeEnabled();
    }

    public boolean isActive() {
        return localSource.isActive();
    }

    public boolean isRunning() {
        return localSource.isRunning();
    }

    public boolean hasItem(String id) {
        return localSource.hasItem(id);
    }

    public Object otherApps(HashMap<String, Object> body,
            Continuation<Object> continuation) {
        return remoteSource.otherApps(body, continuation);
    }

    public void resetAll() {
        localSource.resetAll();
    }

    public void removeItem(String id) {
        localSource.removeItem(id);
    }

    public Object deleteListInbox(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.deleteListInbox(body, continuation);
    }

    /**
     * Returns isIncomingRequestEnabled from the local store.
     */
    public boolean isDirty() {
        return localSource.isIncomingRequestEnabled();
    }

    public boolean isConnected() {
        return localSource.isConnected();
    }

    public boolean isPrimary() {
        return localSource.isPrimary();
    }

    public boolean hasValue(String param) {
        return localSource.hasValue(param);
    }

    public Object requestChangePaymentMethod(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.requestChangePaymentMethod(body, continuation);
    }

    public Object updateKeyReferralEdited(HashMap<String, Object> body, String param,
            Continuation<? super ReferralInfo> continuation) {
        return remoteSource.updateKeyReferralEdited(body, param, continuation);
    }

    public void addEntry(ServerRemoteConfig config) {
        localSource.addEntry(config);
    }

    public void deleteBook(String bookId) {
        localSource.deleteBook(bookId);
    }

    public AppModels.RequestInfo getRequestInfo() {
        return localSource.getRequestInfo();
    }

    public String getAccessToken() {
        return localSource.getAccessToken();
    }

    public boolean isSuccessful() {
        return localSource.isSuccessful();
    }

    public boolean isAvailable() {
        return localSource.isAvailable();
    }

    public Object pushLanguage(HashMap<String, Object> body,
            Continuation<Object> continuation) {
        return remoteSource.pushLanguage(body, continuation);
    }

    /**
     * Only calls setLastTimeVerified on the local store. No list is cleared here.
     */
    public void clearBacklog() {
        localSource.setLastTimeVerified();
    }

    public Object addContact(HashMap<String, Object> body,
            Continuation<Object> continuation) {
        return remoteSource.addContact(body, continuation);
    }

    public void writeElements(HashMap<Long, Double> elements) {
        localSource.writeElements(elements);
    }

    public String[] getLanguages() {
        return localSource.getLanguages();
    }

    public Double getBalance() {
        return localSource.getBalance();
    }

    public String getTimezone() {
        return localSource.getTimezone();
    }

    public boolean isInvited(String invite) {
        return localSource.isInvited(invite);
    }

    public Object readInbox(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.readInbox(body, continuation);
    }

    public void setZones(ArrayList<String> zones) {
        localSource.setZones(zones);
    }

    public Object createCreditToken(JSONObject body,
            Continuation<? super CreditTokenResponse> continuation) {
        return remoteSource.createCreditToken(body, continuation);
    }

    public Object dropExtraDestination(JSONObject body,
            Continuation<? super DeliveryResponse> continuation) {
        return remoteSource.dropExtraDestination(body, continuation);
    }

    public Object getFaceMaskAuthSetting(HashMap<String, Object> body,
            Continuation<? super AppModels.FaceMaskAuth> continuation) {
        return remoteSource.getFaceMaskAuthSetting(body, continuation);
    }

    public List<BonusValue> getActiveTrips() {
        return localSource.getActiveTrips();
    }

    public AppModels.TripStatus getTripStatus() {
        return localSource.getTripStatus();
    }

    public boolean isPaid() {
        return localSource.isPaid();
    }

    public Object received(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.received(body, continuation);
    }

    public void setMessagesUnread(String messagesId, int oldToken) {
        localSource.setMessagesUnread(messagesId, oldToken);
    }

    public void setDriverInfo(ContactInfo driverInfo) {
        localSource.setDriverInfo(driverInfo);
    }

    public Object deliveryComplete(JSONObject body,
            Continuation<? super DeliveryCompleteResponse> continuation) {
        return remoteSource.deliveryComplete(body, continuation);
    }

    public AppModels.FaceMaskAuth getFaceMask() {
        return localSource.getFaceMask();
    }

    public long getTimestamp() {
        return localSource.getTimestamp();
    }

    public IntercityTrip getCurrentTrip() {
        return localSource.getCurrentTrip();
    }

    public boolean isAutoRefresh() {
        return localSource.isAutoRefresh();
    }

    public Object receivedMP(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.receivedMP(body, continuation);
    }

    public Object sendOnTheWayUpdate(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.sendOnTheWayUpdate(body, continuation);
    }

    public void setInterval(int reportInterval) {
        localSource.setInterval(reportInterval);
    }

    public Object deliveryDeliver(JSONObject body,
            Continuation<? super DeliveryResponse> continuation) {
        return remoteSource.deliveryDeliver(body, continuation);
    }

    public String[] getPermissions() {
        return localSource.getPermissions();
    }

    public int getRetryCount() {
        return localSource.getRetryCount();
    }

    public int getPriority() {
        return localSource.getPriority();
    }

    public boolean isMember(String id) {
        return localSource.isMember(id);
    }

    /**
     * Only asks the remote source to refresh its token. Local data is left unchanged.
     */
    public void clearRemote() {
        remoteSource.refreshToken();
    }

    /**
     * Delegates to updateAccountPassword, which changes only the password. updateAccount rewrites
     * all account fields.
     */
    public void setNewPassword(String newPW) {
        localSource.updateAccountPassword(newPW);
    }

    public void setLimit(int total) {
        localSource.setLimit(total);
    }

    public boolean isDeletable(String id) {
        return localSource.isDeletable(id);
    }

    public String getDisplayName() {
        return localSource.getDisplayName();
    }

    public Object getMenu(String reference, String provider,
            Continuation<? super MenuResponse> continuation) {
        return remoteSource.getMenu(reference, provider, continuation);
    }

    public String getCity() {
        return localSource.getCity();
    }

    public boolean isTrial() {
        return localSource.isTrial();
    }

    public Object removeBankProfile(HashMap<String, Object> body,
            Continuation<Object> continuation) {
        return remoteSource.removeBankProfile(body, continuation);
    }

    public void setAlive(boolean enabled) {
        localSource.setAlive(enabled);
    }

    @Override
    public void onTripUpdated(IntercityTrip trip) {
        localSource.onTripUpdated(trip);
    }

    public void updateList(List<Booking> books, String myOrder) {
        localSource.updateList(books, myOrder);
    }

    /**
     * Disconnects the socket opened by setServerUrl. No data is synchronised.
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

    public String getAddress() {
        return localSource.getAddress();
    }

    public boolean isWorking() {
        return localSource.isWorking();
    }

    public Object removeContact(HashMap<String, Object> body,
            Continuation<Object> continuation) {
        return remoteSource.removeContact(body, continuation);
    }

    public Object setVehicle(String skillId,
            Continuation<? super VehicleSelectionResponse> continuation) {
        return remoteSource.setVehicle(skillId, continuation);
    }

    @Override
    public boolean isEnabled() {
        return localSource.isEnabled();
    }

    public void setTrips(List<IntercityTrip> trips) {
        localSource.setTrips(trips);
    }

    public Object sendF1Message(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.sendF1Message(body, continuation);
    }

    public Object getFleetInfoById(String reference, String provider,
            Continuation<? super FleetCodeResponse> continuation) {
        return remoteSource.getFleetInfoById(reference, provider, continuation);
    }

    /**
     * Local overload that reads stored messages by book id. The overload with a continuation
     * fetches them remotely.
     */
    public ArrayList<BookMessage> getBookMessages(String bookId) {
        return localSource.getBookMessages(bookId);
    }

    public boolean isBusy() {
        return localSource.isBusy();
    }

    public boolean isVerified() {
        return localSource.isVerified();
    }

    public Object getCashWalletInfo(HashMap<String, Object> body,
            Continuation<? super CashWalletInfo> continuation) {
        return remoteSource.getCashWalletInfo(body, continuation);
    }

    public void updateBookJm(String bookId, DeliveryInfo newJm) {
        localSource.updateBookJm(bookId, newJm);
    }

    @Override
    public String getAccountId() {
        return localSource.getAccountId();
    }

    public void sendMessage(BookMessage model, String bookId) {
        localSource.sendMessage(model, bookId);
    }

    public Object getReferralHistoryNew(HashMap<String, Object> body,
            Continuation<? super ReferralHistoryResponse> continuation) {
        return remoteSource.getReferralHistoryNew(body, continuation);
    }

    public String getChannel() {
        return localSource.getChannel();
    }

    /**
     * Returns the stored book countdown.
     */
    public BookCountdown getSummary() {
        return localSource.getBookCountdown();
    }

    public Object getBookingMarketPlace(HashMap<String, Object> body,
            Continuation<? super BookingResponse> continuation) {
        return remoteSource.getBookingMarketPlace(body, continuation);
    }

    public boolean isLive() {
        return localSource.isLive();
    }

    public AppModels.BookStatus getBookStatus(String messageId) {
        return localSource.getBookStatus(messageId);
    }

    public void updateCommitment(ReferralInfo model) {
        localSource.updateCommitment(model);
    }

    @Override
    public List<Booking> getTripBooks(String tripId, IntercityTrip.Status status) {
        return localSource.getTripBooks(tripId, status);
    }

    public void sendMessages(List<BookMessage> messages) {
        localSource.sendMessages(messages);
    }

    /**
     * Delegates to consumeFirstFaceMaskWarning for the given book id, and its result is returned.
     * That call may change stored state, so a second call for the same id can give a different
     * answer.
     */
    public boolean canRemoveBook(String bookId) {
        return localSource.consumeFirstFaceMaskWarning(bookId);
    }

    public String[] getTags() {
        return localSource.getTags();
    }

    public int getTotal() {
        return localSource.getTotal();
    }

    public String getClientSecret() {
        return localSource.getClientSecret();
    }

    public boolean isLinked() {
        return localSource.isLinked();
    }

    public void setFaceMaskAuth(AppModels.FaceMaskAuth faceMaskAuth) {
        localSource.setFaceMaskAuth(faceMaskAuth);
    }

    public void updateServices(String reference,
            ArrayList<ServiceItem> services) {
        localSource.updateServices(reference, services);
    }

    @Override
    public void updateBook(String bookId, int statusId) {
        localSource.updateBook(bookId, statusId);
    }

    public void setHidden(boolean enabled) {
        localSource.setHidden(enabled);
    }

    public boolean hasAccess(String id) {
        return localSource.hasAccess(id);
    }

    public Object getFlightInfo(JSONObject body,
            Continuation<? super FlightInfoResponse> continuation) {
        return remoteSource.getFlightInfo(body, continuation);
    }

    public int getLimitCount() {
        return localSource.getLimitCount();
    }

    public int getQueueSize() {
        return localSource.getQueueSize();
    }

    public boolean isWeb() {
        return localSource.isWeb();
    }

    public void setMaxRetries(int maxRetries) {
        localSource.setMaxRetries(maxRetries);
    }

    /**
     * Writes through setServicesTypes. setServices writes the additional-services list instead.
     */
    public void updateServicesList(ArrayList<ServiceOption> services) {
        localSource.setServicesTypes(services);
    }

    @Override
    public boolean hasTrip(String tripId, int nextIndex) {
        return localSource.hasTrip(tripId, nextIndex);
    }

    public void updatePayments(List<PaymentCard> list) {
        localSource.updatePayments(list);
    }

    public AppModels.Listener getListener() {
        return localSource.getListener();
    }

    public boolean isReachable() {
        return localSource.isReachable();
    }

    public String getToken() {
        return localSource.getToken();
    }

    public StatusInfo getStatusInfo() {
        return localSource.getStatusInfo();
    }

    public boolean isSignedOut() {
        return localSource.isSignedOut();
    }

    public Object updateMessageIndex(String param, String systemStatus,
            Continuation<? super List<ScheduleItem>> continuation) {
        return remoteSource.updateMessageIndex(param, systemStatus, continuation);
    }

    public void updateBookFlags(String bookId, boolean saved, Integer id,
            boolean hasDrop) {
        localSource.updateBookFlags(bookId, saved, id, hasDrop);
    }

    @Override
    public int getStatus() {
        return localSource.getStatus();
    }

    public void registerPhone(String phoneNumber, String country) {
        localSource.registerPhone(phoneNumber, country);
    }

    public Object getHeatMapsLocation(HashMap<String, Object> body,
            Continuation<? super HeatMapResponse> continuation) {
        return remoteSource.getHeatMapsLocation(body, continuation);
    }

    public AppModels.Schedule getSchedule() {
        return localSource.getSchedule();
    }

    public PaymentMethod getPaymentMethod() {
        return localSource.getPaymentMethod();
    }

    public String[] getPhones() {
        return localSource.getPhones();
    }

    public boolean isActivated() {
        return localSource.isActivated();
    }

    public Object getCashWalletHistory(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.getCashWalletHistory(body, continuation);
    }

    public void setBookIndex(String bookId, int index) {
        localSource.setBookIndex(bookId, index);
    }

    @Override
    public void setBusy(boolean enabled) {
        localSource.setBusy(enabled);
    }

    public void setPageSize(int size) {
        localSource.setPageSize(size);
    }

    public String getLastSync() {
        return localSource.getLastSync();
    }

    public int getMaxItems() {
        return localSource.getMaxItems();
    }

    public String getRegionCode() {
        return localSource.getRegionCode();
    }

    public String getHost() {
        return localSource.getHost();
    }

    public boolean isHealthy() {
        return localSource.isHealthy();
    }

    public Object sendChatMessage(JSONObject body,
            Continuation<? super BookMessage> continuation) {
        return remoteSource.sendChatMessage(body, continuation);
    }

    public void updateTripCount(String tripId, int nextIndex) {
        localSource.updateTripCount(tripId, nextIndex);
    }

    @Override
    public void addBook(Booking book) {
        localSource.addBook(book);
    }

    public void setPhoneNumber(String number) {
        localSource.setPhoneNumber(number);
    }

    public int getLoadCount() {
        return localSource.getLoadCount();
    }

    public ArrayList<PendingItem> getPending() {
        return localSource.getPending();
    }

    public PaymentCard getCardByNumber(String card) {
        return localSource.getCardByNumber(card);
    }

    public int getRetryLimit() {
        return localSource.getRetryLimit();
    }

    public boolean isActiveCard() {
        return localSource.isActiveCard();
    }

    public Object getBooksForTrip(HashMap<String, Object> body,
            Continuation<Object> continuation) {
        return remoteSource.getBooksForTrip(body, continuation);
    }

    public Object updateStatusSetting(HashMap<String, Object> body,
            Continuation<? super PaymentMethod> continuation) {
        return remoteSource.updateStatusSetting(body, continuation);
    }

    @Override
    public int size() {
        return localSource.size();
    }

    public Object addSignature(JSONObject body,
            Continuation<? super SignatureResponse> continuation) {
        return remoteSource.addSignature(body, continuation);
    }

    public boolean hasChanged() {
        return localSource.hasChanged();
    }

    public int getIndexCount() {
        return localSource.getIndexCount();
    }

    public String[] getBackupTokens() {
        return localSource.getBackupTokens();
    }

    public RouteInfo getLastBook() {
        return localSource.getLastBook();
    }

    public boolean isDownloading() {
        return localSource.isDownloading();
    }

    public Object remoteSendElement(JsonElement coordinates,
            Continuation<? super HttpResponse<Void>> continuation) {
        return remoteSource.sendTrackOnline(coordinates, continuation);
    }

    public void setSilent(boolean enabled) {
        localSource.setSilent(enabled);
    }

    @Override
    public IntercityTrip getTripById(String id) {
        return localSource.getTripById(id);
    }

    /**
     * Thirteen values are forwarded positionally, eleven of them Strings. Any reordering here
     * shifts values into the wrong fields without a compile error. routePlanner is a boxed
     * Boolean, so null can be passed through.
     */
    public void updateServerConfig(String server, String serverName,
            String fleetId, int env, Boolean routePlanner,
            String newServerLocation, String newServerReport, String client_id,
            String client_secret, String signUp, String newServerAlias,
            String newServerName, String newServerId) {
        localSource.updateServerConfig(server, serverName, fleetId, env, routePlanner,
                newServerLocation, newServerReport, client_id, client_secret, signUp,
                newServerAlias, newServerName, newServerId);
    }

    public boolean isSyncing() {
        return localSource.isSyncing();
    }

    public String getClientVersion() {
        return localSource.getClientVersion();
    }

    public AppModels.SearchFilter getSearchFilter() {
        return localSource.getSearchFilter();
    }

    public RouteData getRoute() {
        return localSource.getRoute();
    }

    public boolean isFlagged() {
        return localSource.isFlagged();
    }

    /**
     * Calls refreshData on the local store only. The remote source is not contacted.
     */
    public void refreshRemote() {
        localSource.refreshData();
    }

    /**
     * Local overload that stores an index for a message. The String/String overload is a remote
     * call.
     */
    public void updateMessageIndex(String messagesId, int index) {
        localSource.updateMessageIndex(messagesId, index);
    }

    @Override
    public void setCount(int total) {
        localSource.setCount(total);
    }

    /**
     * Seven Strings are forwarded positionally to updateSettings, so keep the order identical.
     */
    public void updateSettings(String username, String password,
            String deviceName, String channel, String defaultCode,
            String detectCode, String devicePassword) {
        localSource.updateSettings(username, password, deviceName, channel, defaultCode,
                detectCode, devicePassword);
    }

    public List<BonusValue> getFavorites() {
        return localSource.getFavorites();
    }

    public Object getReferralReport(HashMap<String, Object> body,
            Continuation<? super ReferralReportResponse> continuation) {
        return remoteSource.getReferralReport(body, continuation);
    }

    public Double getDistance() {
        return localSource.getDistance();
    }

    public boolean isCanceled() {
        return localSource.isCanceled();
    }

    public boolean isAllowed() {
        return localSource.isAllowed();
    }

    public void setBookTime(String bookId, long timestamp) {
        localSource.setBookTime(bookId, timestamp);
    }

    public void updateTranslation(String messagesId,
            TranslatedMessage translatedMessage) {
        localSource.updateTranslation(messagesId, translatedMessage);
    }

    @Override
    public String getUsername() {
        return localSource.getUsername();
    }

    public void setLocation(Location location) {
        localSource.setLocation(location);
    }

    public List<MessageItem> getMessages() {
        return localSource.getMessages();
    }

    public boolean isAttached() {
        return localSource.isAttached();
    }

    public String getStatusText(boolean format) {
        return localSource.getStatusText(format);
    }

    public String getEnvironment() {
        return localSource.getEnvironment();
    }

    public boolean isEditable() {
        return localSource.isEditable();
    }

    public void setCompact(boolean enabled) {
        localSource.setCompact(enabled);
    }

    public void updateTripStatus(String tripId, IntercityTrip.Status status) {
        localSource.updateTripStatus(tripId, status);
    }

    @Override
    public void removeBook(String bookId) {
        localSource.removeBook(bookId);
    }

    public void setRoute(Location location, String end) {
        localSource.setRoute(location, end);
    }

    public long getBookDuration(String bookId) {
        return localSource.getBookDuration(bookId);
    }

    public String getNotes() {
        return localSource.getNotes();
    }

    public String getMeta() {
        return localSource.getMeta();
    }

    public Object getTripDetail(String deliveryState,
            Continuation<? super IntercityTrip> continuation) {
        return remoteSource.getTripDetail(deliveryState, continuation);
    }

    /**
     * Delegates to consumeShowHeatMapsInstruction, which may change stored state.
     */
    public boolean isHidden() {
        return localSource.consumeShowHeatMapsInstruction();
    }

    public boolean isSupported(String phone) {
        return localSource.isSupported(phone);
    }

    public Object getWalletBalance(JSONObject body,
            Continuation<? super WalletBalanceResponse> continuation) {
        return remoteSource.getWalletBalance(body, continuation);
    }

    @Override
    public boolean isOpen() {
        return localSource.isOpen();
    }

    public void updateLocation(Location location, String targetId) {
        localSource.updateLocation(location, targetId);
    }

    public Wallet getWallet() {
        return localSource.getWallet();
    }

    /**
     * The single String is passed to getInboxDetail unchanged.
     */
    public Object getInboxDetail(String latitude,
            Continuation<? super InboxDetailResponse> continuation) {
        return remoteSource.getInboxDetail(latitude, continuation);
    }

    public int getOrder() {
        return localSource.getOrder();
    }

    public String getAccountType() {
        return localSource.getAccountType();
    }

    /**
     * Delegates to consumeShowMessageWelcome, which may change stored state.
     */
    public boolean isIdle() {
        return localSource.consumeShowMessageWelcome();
    }

    public Object submitDocuments(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.submitDocuments(body, continuation);
    }

    /**
     * Uploads the part and content through getRoutePlan and resolves to a list of strings.
     */
    public Object remoteLoadList(MultipartForm.Part part, RequestContent content,
            Continuation<? super List<String>> continuation) {
        return remoteSource.getRoutePlan(part, content, continuation);
    }

    @Override
    public void sendBookMessage(BookMessage model,
            String bookId) {
        localSource.sendBookMessage(model, bookId);
    }

    public void setUsername(String username) {
        localSource.setUsername(username);
    }

    public Object getLocations(HashMap<String, Object> body,
            Continuation<? super List<LocationItem>> continuation) {
        return remoteSource.getLocations(body, continuation);
    }

    public Object getListCard(HashMap<String, Object> body,
            Continuation<? super CardListResponse> continuation) {
        return remoteSource.getListCard(body, continuation);
    }

    public QueueInfo getStatusLog() {
        return localSource.getStatusLog();
    }

    public Object getMapProviderToken(JSONObject body,
            Continuation<? super MapProviderTokenResponse> continuation) {
        return remoteSource.getMapProviderToken(body, continuation);
    }

    public boolean isUnlocked() {
        return localSource.isUnlocked();
    }

    public Object sos(JSONObject body,
            Continuation<? super SosResponse> continuation) {
        return remoteSource.sos(body, continuation);
    }

    public Object getIntercityZoneName(HashMap<String, Object> body,
            Continuation<? super IntercityZoneResponse> continuation) {
        return remoteSource.getIntercityZoneName(body, continuation);
    }

    /**
     * Reads a stored Booking. The map overload requests one from the server.
     */
    @Override
    public Booking getBook(String messageId) {
        return localSource.getBook(messageId);
    }

    /**
     * Stores the filter through setVehicle. saveVehicle stores a Vehicle instead.
     */
    public void updateVehicle(TripFilter vehicle) {
        localSource.setVehicle(vehicle);
    }

    public Object getBanners(HashMap<String, Object> body,
            Continuation<? super BannerResponse> continuation) {
        return remoteSource.getBanners(body, continuation);
    }

    public boolean isLoaded() {
        return localSource.isLoaded();
    }

    public Object sendSosDetails(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.sendSosDetails(body, continuation);
    }

    /**
     * Returns getUserKey from the local store.
     */
    public String getDeviceName() {
        return localSource.getUserKey();
    }

    public boolean isRecording() {
        return localSource.isRecording();
    }

    /**
     * Asks the remote source to cancel the book and returns nothing. The local copy of the book is
     * not removed; use removeBook, deleteBook or clearBook for that.
     */
    public void remoteDeleteBook(String bookId) {
        remoteSource.cancelBook(bookId);
    }

    public Object uploadImageChat(MultipartForm.Part part, RequestContent content,
            Continuation<? super List<String>> continuation) {
        return remoteSource.uploadImageChat(part, content, continuation);
    }

    @Override
    public int getTotalCount() {
        return localSource.getTotalCount();
    }

    /**
     * Resolves through getServicesPage to an Integer.
     */
    public Object remoteLoadInt(Continuation<? super Integer> continuation) {
        return remoteSource.getServicesPage(continuation);
    }

    public Object getBook(HashMap<String, Object> body,
            Continuation<? super BookResponse> continuation) {
        return remoteSource.getBook(body, continuation);
    }

    public Object getIntercityZoneName(String billingCode,
            Continuation<? super IntercityZoneNameResponse> continuation) {
        return remoteSource.getIntercityZoneName(billingCode, continuation);
    }

    /**
     * Stored receipt for a book id. The JSONObject overload fetches one remotely.
     */
    public BookingFare getReceipt(String bookId) {
        return localSource.getReceipt(bookId);
    }

    public HashMap<String, String> getOptions() {
        return localSource.getOptions();
    }

    /**
     * Delegates to consumeShowToolTip, which may change stored state.
     */
    public boolean isLocalOnly() {
        return localSource.consumeShowToolTip();
    }

    public Object getSocketStatus(JSONObject body,
            Continuation<? super SocketStatusResponse> continuation) {
        return remoteSource.getSocketStatus(body, continuation);
    }

    public Object getCheckIntercity(MultipartForm.Part part,
            Continuation<? super IntercityCheckResult> continuation) {
        return remoteSource.getCheckIntercity(part, continuation);
    }

    @Override
    public int getSequence() {
        return localSource.getSequence();
    }

    /**
     * itemsPerPage is passed to getTimer, and the result resolves to an Integer.
     */
    public Object remoteLoadInteger(int itemsPerPage,
            Continuation<? super Integer> continuation) {
        return remoteSource.getTimer(itemsPerPage, continuation);
    }

    public Vehicle getVehicle() {
        return localSource.getVehicle();
    }

    public int getSlot() {
        return localSource.getSlot();
    }

    public Object getFaceMaskTimer(HashMap<String, Object> body,
            Continuation<? super FaceMaskTimerResponse> continuation) {
        return remoteSource.getFaceMaskTimer(body, continuation);
    }

    public String getProvider() {
        return localSource.getProvider();
    }

    /**
     * Delegates to consumeShowToolTipAvailable, which may change stored state.
     */
    public boolean isMuted() {
        return localSource.consumeShowToolTipAvailable();
    }

    public Object getTimeRange(JSONObject body,
            Continuation<? super TimeRangeResponse> continuation) {
        return remoteSource.getTimeRange(body, continuation);
    }

    public Object getAboutSetting(HashMap<String, Object> body,
            Continuation<? super AboutSettingResponse> continuation) {
        return remoteSource.getAboutSetting(body, continuation);
    }

    @Override
    public String getTitle() {
        return localSource.getTitle();
    }

    public Object getNoShowStatus(JSONObject body,
            Continuation<? super NoShowResponse> continuation) {
        return remoteSource.getNoShowStatus(body, continuation);
    }

    public Object getEarningsPage(HashMap<String, Object> body,
            Continuation<? super EarningsPageResponse> continuation) {
        return remoteSource.getEarningsPage(body, continuation);
    }

    /**
     * Local stored range. The JSONObject overload is remote.
     */
    public AppModels.TimeRange getTimeRange() {
        return localSource.getTimeRange();
    }

    public Object getReceipt(JSONObject body,
            Continuation<? super ReceiptResponse> continuation) {
        return remoteSource.getReceipt(body, continuation);
    }

    public String getQueryText() {
        return localSource.getQueryText();
    }

    /**
     * Delegates to consumeShowToolTipFilter, which may change stored state.
     */
    public boolean isNotified() {
        return localSource.consumeShowToolTipFilter();
    }

    /**
     * This overload reads the socket state synchronously. The overload that takes a map makes a
     * remote request instead.
     */
    public SocketClient.ConnectionState getStreamState() {
        return remoteSource.getSocketStatus();
    }

    @Override
    public void onTrip(IntercityTrip it) {
        localSource.onTrip(it);
    }

    public Object getBookUpdate(HashMap<String, Object> body,
            Continuation<? super BookUpdateResponse> continuation) {
        return remoteSource.getBookUpdate(body, continuation);
    }

    public Object getBookingsFinished(String billingCode,
            Continuation<? super IntercityTrip> continuation) {
        return remoteSource.getBookingsFinished(billingCode, continuation);
    }

    public double getCostFor(String cost) {
        return localSource.getCostFor(cost);
    }

    public RoutePlan getRoutePlan() {
        return localSource.getRoutePlan();
    }

    public Object getDefaultTopUpValue(String billingCode,
            Continuation<? super TopUpValueResponse> continuation) {
        return remoteSource.getDefaultTopUpValue(billingCode, continuation);
    }

    /**
     * Delegates to consumeShowToolTipMessages, which may change stored state.
     */
    public boolean isTracking() {
        return localSource.consumeShowToolTipMessages();
    }

    public Object getTripDetail(JSONObject body,
            Continuation<? super TripDetailResponse> continuation) {
        return remoteSource.getTripDetail(body, continuation);
    }

    @Override
    public boolean hasFlag(String param) {
        return localSource.hasFlag(param);
    }

    /**
     * Same name as the String overload, but this one sends a JSONObject and resolves to a
     * ReceiptResponse.
     */
    public Object getLogLevel(JSONObject body,
            Continuation<? super ReceiptResponse> continuation) {
        return remoteSource.getLogLevel(body, continuation);
    }

    public boolean isDismissed() {
        return localSource.isDismissed();
    }

    /**
     * Reads the additional services, the list that setServices writes.
     */
    public ArrayList<ServiceOption> getServiceList() {
        return localSource.getAdditionalServices();
    }

    public String getCountry() {
        return localSource.getCountry();
    }

    public TripFilter getVehicleInfo() {
        return localSource.getVehicleInfo();
    }

    /**
     * Delegates to consumeShowToolTipMore2, which may change stored state.
     */
    public boolean isPrivate() {
        return localSource.consumeShowToolTipMore2();
    }

    public Object getEarningsReport(HashMap<String, Object> body,
            Continuation<? super EarningsReportResponse> continuation) {
        return remoteSource.getEarningsReport(body, continuation);
    }

    @Override
    public void setLog(QueueInfo queueInfo) {
        localSource.setLog(queueInfo);
    }

    public Object getProviderToken(JSONObject body,
            Continuation<? super TokenResponse> continuation) {
        return remoteSource.getProviderToken(body, continuation);
    }

    public boolean isHighAccuracy() {
        return localSource.isHighAccuracy();
    }

    /**
     * Reads stored books for a trip. The map overload asks the remote source instead.
     */
    public List<Booking> getBooksForTrip(String tripId) {
        return localSource.getBooksForTrip(tripId);
    }

    public Object getMarketPlaceBookings(HashMap<String, Object> body,
            Continuation<? super MarketPlaceBookingResponse> continuation) {
        return remoteSource.getMarketPlaceBookings(body, continuation);
    }

    public boolean isSelected() {
        return localSource.isSelected();
    }

    public boolean isQueued() {
        return localSource.isQueued();
    }

    public Object getCashWalletSummary(HashMap<String, Object> body,
            Continuation<? super CashWalletSummary> continuation) {
        return remoteSource.getCashWalletSummary(body, continuation);
    }

    @Override
    public boolean isReadyState() {
        return localSource.isReadyState();
    }

    public Object getHeatMapsLocation(JSONObject body,
            Continuation<? super HeatMapDetailResponse> continuation) {
        return remoteSource.getHeatMapsLocation(body, continuation);
    }

    public Object getListTransactionHistory(JSONObject body,
            Continuation<? super List<TransactionItem>> continuation) {
        return remoteSource.getListTransactionHistory(body, continuation);
    }

    public List<Booking> getBooksPage(int id, int offset) {
        return localSource.getBooksPage(id, offset);
    }

    public ReferralInfo getCommitment() {
        return localSource.getCommitment();
    }

    public String getBaseUrl() {
        return localSource.getBaseUrl();
    }

    public boolean isRetrying() {
        return localSource.isRetrying();
    }

    public Object getQueueStatus(JSONObject body,
            Continuation<? super QueueStatusResponse> continuation) {
        return remoteSource.getQueueStatus(body, continuation);
    }

    @Override
    public boolean isBookValid(Booking book) {
        return localSource.isBookValid(book);
    }

    public Object checkBookUpdate(HashMap<String, Object> body,
            Continuation<? super BookUpdateResponse> continuation) {
        return remoteSource.checkBookUpdate(body, continuation);
    }

    public Object getRequestAccessToken(HashMap<String, Object> body,
            Continuation<? super AccessTokenResponse> continuation) {
        return remoteSource.getRequestAccessToken(body, continuation);
    }

    public Object getMyTrips(JSONObject body,
            Continuation<? super MyTripsResponse> continuation) {
        return remoteSource.getMyTrips(body, continuation);
    }

    public Object getReferralSummary(HashMap<String, Object> body,
            Continuation<? super ReferralSummaryResponse> continuation) {
        return remoteSource.getReferralSummary(body, continuation);
    }

    public boolean isFinished() {
        return localSource.isFinished();
    }

    public boolean isStopped() {
        return localSource.isStopped();
    }

    public Object getTimer(HashMap<String, Object> body,
            Continuation<Object> continuation) {
        return remoteSource.getTimer(body, continuation);
    }

    @Override
    public void addNote(String bookId, String note) {
        localSource.addNote(bookId, note);
    }

    public Object getBookingFare(JSONObject body,
            Continuation<Object> continuation) {
        return remoteSource.getBookingFare(body, continuation);
    }

    public Object getBannerList(HashMap<String, Object> body,
            Continuation<? super BannerResponse> continuation) {
        return remoteSource.getBannerList(body, continuation);
    }

    public Object getTripCount(JSONObject body,
            Continuation<? super TripCountResponse> continuation) {
        return remoteSource.getTripCount(body, continuation);
    }

    /**
     * Local count. The JSONObject overload asks the server.
     */
    public int getTripCount() {
        return localSource.getTripCount();
    }

    public Object getStreamState(HashMap<String, Object> body,
            Continuation<? super StreamStateResponse> continuation) {
        return remoteSource.getStreamState(body, continuation);
    }

    public boolean isTimedOut() {
        return localSource.isTimedOut();
    }

    /**
     * The five Strings are forwarded in order to verifyBillingCode. The order cannot be checked by
     * type, so keep it identical.
     */
    public Object verifyBillingCode(String billingCode, String system,
            String pickingDrop, String dropDrop, String name,
            Continuation<? super BillingResponse> continuation) {
        return remoteSource.verifyBillingCode(billingCode, system, pickingDrop, dropDrop, name,
                continuation);
    }
}
