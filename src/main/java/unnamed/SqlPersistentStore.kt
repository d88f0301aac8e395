/*
 * Keeps the driver app's local state behind one injected object that reads and writes two stores:
 * an encrypted SQLite database reached through EncryptedDbHelper and the DAO objects, and a
 * private SharedPreferences file for per-driver flags and JSON lists. Construction first moves
 * data out of two older database files when they are present. After that, most methods call
 * getDb() and hand the database to a single DAO call, so no state is cached in fields and every
 * read sees the latest write. Preference keys are mostly a flag name followed by the stored user
 * id, and the consume* methods return true once per key and then store false. The clearing methods
 * act through the DAOs and the helper and never edit the preferences file themselves.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import com.google.common.base.Preconditions
import com.google.gson.Gson
import com.google.gson.JsonParser
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.sqlcipher.database.SQLiteDatabase

/**
 * Implements PersistentStore; the override methods are the part other code reaches through that
 * interface, and the rest are called on this class directly.
 */
@Singleton
class SqlPersistentStore @Inject constructor(context: Context) : PersistentStore {

    init {
        // Kotlin runs init blocks and property initializers in declaration order, so this check
        // runs before the helper and the preferences below are created from the same context.
        Preconditions.checkNotNull(context, "mContext cannot be null", *arrayOf<Any>())
    }

    /**
     * Every DAO call reaches the database through this helper by way of getDb(); resetDatabase and
     * clearSettings also call the helper directly.
     */
    private val database: EncryptedDbHelper = EncryptedDbHelper(context)
    /**
     * Holds the one-shot flags, dark mode, the incoming-request mode, the verification stamp and
     * the Gson-encoded lists. Most keys append the user id, so "ListZone" for a user id of 42 is
     * stored as "ListZone42".
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("QUp", Context.MODE_PRIVATE)

    init {
        // The migration starts only when the old plain file exists; the file is deleted at the
        // end, so later launches skip this block.
        val legacyDbFile = context.getDatabasePath("QUp.db")
        if (legacyDbFile.exists()) {
            // move the user info from the old unencrypted database, then drop it
            CoroutineScope(Dispatchers.IO).launch {
                // This runs on an IO thread after the constructor has already returned, so a read
                // of the driver made right after construction may not yet see the migrated user.
                val legacyHelper = LegacyQUpDbHelper(context)
                val legacyContactInfo = UserDao.INSTANCE.fetchUser(legacyHelper.writableDatabase)
                if (legacyContactInfo != null) {
                    // When the old database holds no user, nothing is written, but the helper is
                    // still closed and the file removed below.
                    UserDao.INSTANCE.saveUserInfo(getDb(), legacyContactInfo)
                }
                // The helper is closed before deleteDatabase removes its file.
                legacyHelper.close()
                context.deleteDatabase("QUp.db")
            }
        }

        val legacyDeviceDbFile = context.getDatabasePath("device.db")
        if (legacyDeviceDbFile.exists()) {
            // Unlike the user migration, this step runs synchronously on the constructing thread,
            // so the fleet code is already in the new database when the constructor returns.
            val legacyHelper = LegacyDeviceDbHelper(context)
            val fleetCode = LegacyDeviceDbHelper.getFleetCode(legacyHelper.readableDatabase)
            // The value goes through SettingsDao, the same DAO that setFleetCode and getFleetCodes
            // use, and not the UserDao record that getFleetCode reads.
            SettingsDao.setFleetCode(getDb(), fleetCode)
            legacyHelper.close()
            context.deleteDatabase("device.db")
        }
    }

    /**
     * No handle is kept in a field. A method that needs the database several times, such as
     * clearSettings, asks the helper again for each call.
     */
    private fun getDb(): SQLiteDatabase {
        return database.openDatabase()
    }

    override fun setStatus(status: String) {
        // Stores the text that getStatusString later reads back through UserDao's status-review
        // field.
        UserDao.INSTANCE.updateStatusReview(getDb(), status)
    }

    fun setUsername(username: String){
        SettingsDao.setUsername(getDb(), username)
    }

    fun getConfigKeys(): Array<String>? {
        return ConfigDao.getConfigKeys(getDb())
    }

    fun getReferralInfo(): ReferralInfo?{
        return ConfigDao.getReferralInfo(getDb())
    }

    fun isOnlineMode():Boolean{
        return SettingsDao.isOnlineMode(getDb())
    }

    fun getRemoteStatus(type: String?):Int{
        return DriverDao.getRemoteStatus(getDb(), type)
    }

    /**
     * Reads the UserDao record that saveDriverInfo and the legacy migration write; getUserName
     * takes its userName from here.
     */
    override fun getDriverInfo(): ContactInfo? {
        return UserDao.INSTANCE.getUser(getDb())
    }

    fun setDriverType(vehicle: VehicleInfo){
        // Stores the driver's vehicle through DriverDao; getVehicle reads the driver's vehicle
        // from the same DAO, and isOtherScreenAllowed uses that vehicle's type.
        DriverDao.setVehicle(getDb(), vehicle)
    }

    fun isFirstRun(): Boolean{
        return ConfigDao.isFirstRun(getDb())
    }

    fun getLastSyncTime():String?{
        return ConfigDao.getLastSyncTime(getDb())
    }

    fun isAvailableForWork():Boolean{
        return ConfigDao.isAvailableForWork(getDb())
    }

    fun getTipSettings(key: String?):Config.TipSettings?{
        return ConfigDao.getTipSettings(getDb(), key)
    }

    override fun setAvailable(enabled: Boolean) {
        DriverDao.setAvailable(getDb(), enabled)
    }

    fun setVehicleTypes(vehicleTypes: List<VehicleType>){
        // saveConfig also calls this with the config's vehicle types, so either path replaces what
        // DriverDao holds.
        DriverDao.setVehicleTypes(getDb(), vehicleTypes)
    }

    fun getVersionNumber():Int{
        return ConfigDao.getVersionNumber(getDb())
    }

    fun getReservationSettings():ReservationSettings?{
        return ConfigDao.getReservationSettings(getDb())
    }

    fun isCompanyVerified():Boolean{
        return ConfigDao.isCompanyVerified(getDb())
    }

    fun setFaceMaskAuth(faceMaskAuth: Config.FaceMaskAuth){
        ConfigDao.setFaceMaskAuth(getDb(), faceMaskAuth)
    }

    /**
     * Returns the driver code from ConfigDao, the same value getDriverCode returns.
     */
    override fun getName(): String? {
        return ConfigDao.getDriverCode(getDb())
    }

    fun clearAllData(){
        // Clears only through BookingDao. Receipts (clearReceipts), trips (clearTrips) and RVS
        // settings (clearRvsSettings) each need their own call.
        BookingDao.clearAll(getDb())
    }

    fun getFleetCode(): String?{
        // Reads the fleet code kept with the user record in UserDao, not the SettingsDao value
        // that setFleetCode and the device-database migration write.
        return UserDao.INSTANCE.getFleetCode(getDb())
    }

    /** The fleet code the fleet check stored (the device table), which the driver signs in to. */
    fun getDisplayName(): String? = getFleetCodes()?.get(0)

    fun getServerVersion(): Int {
        return SettingsDao.getServerVersion(getDb())
    }

    fun hasBookings():Boolean{
        return BookingDao.hasBookings(getDb())
    }

    fun setAdditionalServicesList(list: ArrayList<AdditionalService>?){
        SettingsDao.setAdditionalServices(getDb(), list)
    }

    override fun getBooks(): List<Booking>? {
        return BookingDao.getBookings(getDb())
    }

    fun clearSettings(context: Context) {
        // These steps run in order on the calling thread: the account, session and server entries
        // are cleared, the mode is reset to 0 and the logged-out flag is set, then the helper
        // clears its own settings and the call manager is reset. The preferences file is left as
        // it is.
        SettingsDao.clearAccount(getDb())
        SettingsDao.clearSession(getDb())
        SettingsDao.clearServer(getDb())
        SettingsDao.setMode(getDb(), 0)
        SettingsDao.setLoggedIn(getDb(), false)
        database.clearSettings(getDb())
        CallManager.instance.reset()
    }

    fun getCompanyInfo(): Config.CompanyInfo?{
        return ConfigDao.getCompanyInfo(getDb())
    }

    fun consumeRemindMiui(): Boolean {
        // One-shot flag that reads true by default and stores false on that first read. apply()
        // updates the in-memory preferences at once and writes to disk in the background, so a
        // second call in the same process already returns false. The key has no user id, so once
        // any driver has seen this reminder it is hidden for every driver on the device.
        val remindMIUI = prefs.getBoolean("remindMIUI", true)
        if (remindMIUI) {
            val editor = prefs.edit()
            editor.putBoolean("remindMIUI", false)
            editor.apply()
        }
        return remindMIUI
    }

    fun isMoreSettingsEnabled():Boolean{
        return DriverDao.isMoreSettingsEnabled(getDb())
    }

    fun setDriverTimeout(timeout:Int){
        SettingsDao.setDriverTimeout(getDb(), timeout)
    }

    override fun setBookingStatus(bookId: String, status: Int?, state: Int) {
        BookingDao.setBookingStatus(getDb(), bookId, status, state)
    }

    fun clearPendingBookings(){
        BookingDao.clearPending(getDb())
    }

    fun getPendingTripCount():Int{
        return SettingsDao.getPendingTripCount(getDb())
    }

    fun consumeRemindRunBackground(): Boolean {
        // Follows the same one-shot pattern as consumeRemindMiui, with a device-wide key that
        // carries no user id.
        val remindRunBackground = prefs.getBoolean("remindRunBackground", true)
        if (remindRunBackground) {
            val editor = prefs.edit()
            editor.putBoolean("remindRunBackground", false)
            editor.apply()
        }
        return remindRunBackground
    }

    fun isTripReady():Boolean{
        return ConfigDao.isTripReady(getDb())
    }

    fun setAddition(addition: String){
        SettingsDao.setAddition(getDb(), addition)
    }

    override fun clearUser() {
        // Preference entries keyed with this driver's id, such as dark mode or the consumed
        // tooltips, are not removed here.
        UserDao.INSTANCE.clearUser(getDb())
    }

    fun clearRvsSettings(){
        RvsDao.clear(getDb())
    }

    fun getAdditionalServicesList(): ArrayList<AdditionalService>?{
        return SettingsDao.getAdditionalServices(getDb())
    }

    fun getRvsSetting(): RvsSetting?{
        return RvsDao.getRvsSetting(getDb())
    }

    fun hasVehicleType(type: String?): Boolean{
        return DriverDao.hasVehicleType(getDb(), type)
    }

    fun resetSettings(){
        SettingsDao.reset(getDb())
    }

    override fun recordReceipt(receipt: BookingFare) {
        ReceiptDao.saveReceipt(getDb(), receipt)
    }

    fun resetDatabase(context: Context){
        // Asks the helper to clear its tables and leaves the preferences untouched, so per-driver
        // flags such as dark mode and the consumed one-shot reminders survive the reset.
        database.clearAllTables()
    }

    fun getCityId():Int{
        return ConfigDao.getCityId(getDb())
    }

    fun getServiceName(): String? {
        return SettingsDao.getServiceName(getDb())
    }

    fun getHeatMapSetting():Boolean{
        return RvsDao.getHeatMapSetting(getDb())
    }

    fun setBookingTime(bookId: String, time: Long){
        BookingDao.setBookingTime(getDb(), bookId, time)
    }

    override fun setDriverSettings(enabled: Boolean, firstValue: String?, secondValue: String?) {
        DriverDao.setDriverSettings(getDb(), enabled, firstValue, secondValue)
    }

    fun clearReceipts(){
        ReceiptDao.clearAll(getDb())
    }

    fun getTimeZone():String?{
        return ConfigDao.getTimeZone(getDb())
    }

    fun getServiceNames(): String? {
        return SettingsDao.getServiceNames(getDb())
    }

    fun consumeFirstMaskFaceVerify(): Boolean {
        // Per-driver one-shot flag: the key is the flag name plus the user id, so each driver gets
        // true exactly once. If the id is null, Kotlin's string concatenation appends "null", and
        // every driver without an id shares that one key.
        val key = "isFirstMaskFaceVerify" + UserDao.INSTANCE.getUserId(getDb())
        val value = prefs.getBoolean(key, true)
        if (value) {
            val editor = prefs.edit()
            editor.putBoolean(key, false)
            editor.apply()
        }
        return value
    }

    fun setDarkModeEnabled(enabled: Boolean){
        // isDarkModeEnabled reads this same key and returns true for a driver who never called
        // this method.
        val key = "enableDarkMode" + UserDao.INSTANCE.getUserId(getDb())
        val editor = prefs.edit()
        editor.putBoolean(key, enabled)
        editor.apply()
    }

    /** The card the driver last chose to top up with (per user); null forgets it. */
    fun setSelectedCardId(cardId: String?) {
        // The key must match the one getSelectedCardId builds. Both methods append the user id by
        // hand instead of going through userKey.
        val key = "selectedCardId" + UserDao.INSTANCE.getUserId(getDb())
        prefs.edit().putString(key, cardId).apply()
    }

    override fun setMode(enabled: Boolean, minutes: Int) {
        val userKey = UserDao.INSTANCE.getUserId(getDb())
        // Writes two per-driver keys: the enable flag, which isIncomingRequestEnabled reads with a
        // default of true, and the minutes value. This two-argument overload writes preferences,
        // while setMode(Int) writes the database mode through SettingsDao; the number of arguments
        // decides which one runs.
        val enableKey = "enableIncomingRequest$userKey"
        val timeoutKey = "incomingRequest$userKey"
        val editor = prefs.edit()
        editor.putBoolean(enableKey, enabled)
        editor.putInt(timeoutKey, minutes)
        editor.apply()
    }

    fun clearTrips(){
        TripDao.clear(getDb())
    }

    fun isLocationEnabled():Boolean{
        return ConfigDao.isLocationEnabled(getDb())
    }

    fun getTripToken(): String? {
        return SettingsDao.getTripToken(getDb())
    }

    fun isAnyTripAvailable():Boolean{
        return ConfigDao.isAnyTripAvailable(getDb())
    }

    fun isOnlineSetting(type: String?): Boolean {
        return DriverDao.isOnlineSetting(getDb(), type)
    }

    /**
     * Returns the RVS timeout that setSelectedTimeout stores through RvsDao.
     */
    override fun getCount(): Int {
        return RvsDao.getTimeout(getDb())
    }

    fun removeBookingsByTrip(tripId: String) {
        BookingDao.removeByTrip(getDb(), tripId)
    }

    fun getLastSeenLocation(): String? {
        return SettingsDao.getLastSeenLocation(getDb())
    }

    fun getDriverRegion():String?{
        return SettingsDao.getDriverRegion(getDb())
    }

    fun isProfileComplete(): Boolean{
        return UserDao.INSTANCE.isProfileComplete(getDb())
    }

    fun isBookingEnabled(id: String): Boolean {
        return DriverDao.isBookingEnabled(getDb(), id)
    }

    override fun cancelTrip(tripId: String) {
        // Removes the trip through TripDao; removeBookingsByTrip is the separate call that removes
        // the trip's bookings through BookingDao.
        TripDao.removeTrip(getDb(), tripId)
    }

    fun removeBookingById(bookId: String) {
        // Goes through LocationDao, unlike removeBook, which uses BookingDao and also deletes the
        // booking's face-mask warning key.
        LocationDao.removeBooking(getDb(), bookId)
    }

    fun isSyncNeeded(): Boolean{
        return ConfigDao.isSyncNeeded(getDb())
    }

    fun getVersionName(): String? {
        return SettingsDao.getVersionName(getDb())
    }

    fun isNotifyVerified(): Boolean{
        return ConfigDao.isNotifyVerified(getDb())
    }

    fun setAdditionalServices(services: ArrayList<ServiceItem>) {
        val editor = prefs.edit()
        // Stores the list as Gson JSON under a per-driver key, and getAdditionalServices reads it
        // back with ServiceListToken. This list is separate from setAdditionalServicesList, which
        // keeps AdditionalService items in the database.
        editor.putString("ListAddlRequire" + UserDao.INSTANCE.getUserId(getDb()), Gson().toJson(services))
        editor.apply()
    }

    fun clearTripsOnly(){
        // Runs only SettingsDao.clearSession, the same step clearSettings takes second.
        SettingsDao.clearSession(getDb())
    }

    fun getAdditionalServiceCount():Int{
        return ConfigDao.getAdditionalServiceCount(getDb())
    }

    fun getVersionInfo(): String? {
        return SettingsDao.getVersionInfo(getDb())
    }

    fun isServiceBlocked(service: String?): Boolean{
        return DriverDao.isServiceBlocked(getDb(), service)
    }

    fun setRemindCount(enabled: Boolean){
        SettingsDao.setRemindCount(getDb(), enabled)
    }

    fun setFeatures(features: Config.Features?){
        ConfigDao.setFeatures(getDb(), features)
    }

    fun removeReceipt(bookId: String){
        ReceiptDao.removeReceipt(getDb(), bookId)
    }

    fun getTripStatusInfo(): Config.TripStatusInfo?{
        return ConfigDao.getTripStatusInfo(getDb())
    }

    fun getTripLabel():String?{
        return SettingsDao.getTripLabel(getDb())
    }

    fun isServiceAvailable(service: String?): Boolean{
        return DriverDao.isServiceAvailable(getDb(), service)
    }

    fun setAvatar(avatar: String){
        UserDao.INSTANCE.updateAvatar(getDb(), avatar)
    }

    fun setRouteSetting(setting: RouteSetting?){
        ConfigDao.setRouteSetting(getDb(), setting)
    }

    fun setSurcharges(elements: HashMap<Long, Double>){
        GeoDao.setSurcharges(getDb(), elements)
    }

    fun getSurchargeValue(key: String?): Double {
        return ConfigDao.getSurchargeValue(getDb(), key)
    }

    fun getPromotions(): ArrayList<Promotion>? {
        return ConfigDao.getPromotions(getDb())
    }

    fun isDriverBlocked(): Boolean{
        return DriverDao.isDriverBlocked(getDb())
    }

    fun setBookingNotes(bookId: String, enabled: Boolean, languages: List<String>?){
        BookingDao.setBookingNotes(getDb(), bookId, enabled, languages)
    }

    fun saveAppSettings(settings: AppSettings?){
        SettingsDao.saveAppSettings(getDb(), settings)
    }

    fun isBookingRemoved(id: String): Boolean {
        return DriverDao.isBookingRemoved(getDb(), id)
    }

    fun getAdditionalServices(): ArrayList<ServiceItem>? {
        val key = "ListAddlRequire" + UserDao.INSTANCE.getUserId(getDb())
        // When nothing is stored, the empty default text goes to Gson, which returns null for
        // empty input, so callers get null rather than an empty list. Gson builds an ArrayList for
        // a List type, and the declared ArrayList return type relies on that.
        return Gson().fromJson(prefs.getString(key, ""), ServiceListToken().type)
    }

    fun getLocationSettings(): LocationSettings?{
        return DriverDao.getLocationSettings(getDb())
    }

    fun isVehicleAllowed(type: String?): Boolean{
        return DriverDao.isVehicleAllowed(getDb(), type)
    }

    fun updateSettings(
        autoAccept: Boolean?,
        showFare: Boolean?,
        showTip: Boolean?,
        allowChat: Boolean?,
        timeout: Int?,
        distance: Int?,
        showMap: Boolean?,
        radius: Int?,
        showRating: Boolean?,
        allowCancel: Boolean?
    ) {
        ConfigDao.updateSettings(getDb(), autoAccept, showFare, showTip, allowChat, timeout, distance, showMap, radius, showRating, allowCancel)
    }

    fun saveLocations(ids: ArrayList<String>, jobs: List<Booking>, location: Location?) {
        LocationDao.saveLocations(getDb(), ids, jobs, location)
    }

    /**
     * One-shot per booking, not per user. removeBook deletes this key so the preference does
     * not outlive the booking.
     */
    fun consumeFirstFaceMaskWarning(bookId: String): Boolean {
        val key = "firstFaceMaskWarning$bookId"
        val firstWarning = prefs.getBoolean(key, true)
        if (firstWarning) {
            val editor = prefs.edit()
            editor.putBoolean(key, false)
            editor.apply()
        }
        return firstWarning
    }

    fun getBookingsByTrip(tripId: String): List<Booking>? {
        return BookingDao.getBookingsByTrip(getDb(), tripId)
    }

    fun isCompanyInfoShown(): Boolean {
        // Comparing with true turns both a missing company info and a null flag into false.
        return ConfigDao.getCompanyInfo(getDb())?.showCompanyInfo == true
    }

    fun isPinVerified(): Boolean{
        return DriverDao.isPinVerified(getDb())
    }

    fun setCurrency(currency: Currency){
        UserDao.INSTANCE.updateCurrency(getDb(), currency)
    }

    fun setSelectedServer(id: String){
        SettingsDao.setSelectedServer(getDb(), id)
    }

    fun isBookingAvailable(id: String): Boolean {
        return DriverDao.isBookingAvailable(getDb(), id)
    }

    fun getBookingsPage(limit: Int, offset: Int): List<Booking>? {
        return BookingDao.getBookingsPage(getDb(), limit, offset)
    }

    /** The reservations the trips page lists, kept apart from the current bookings ([getBooks]). */
    fun getReservationsPage(limit: Int, offset: Int): List<Booking>? = BookingDao.getReservationsPage(getDb(), limit, offset)

    fun getBookReservation(bookId: String): Booking? = BookingDao.getReservation(getDb(), bookId)

    fun saveBookReservations(list: List<Booking>?) = BookingDao.saveReservations(getDb(), list)

    fun saveBookReservation(book: Booking) = BookingDao.saveReservation(getDb(), book)

    fun isNotificationsOn(): Boolean{
        return ConfigDao.isNotificationsOn(getDb())
    }

    fun isQueueEnabled(): Boolean{
        return DriverDao.isQueueEnabled(getDb())
    }

    fun setAddress(bookId: String, address: Address?){
        BookingDao.setAddress(getDb(), bookId, address)
    }

    fun setBookingSelected(setting: TripSetting?){
        ConfigDao.setTripSetting(getDb(), setting)
    }

    fun getFeatures(): Config.Features?{
        return ConfigDao.getFeatures(getDb())
    }

    fun getErrorMessages(): List<ErrorMessage>? {
        return UserDao.INSTANCE.getKeyLanguages(getDb())
    }

    fun isRvsAvailable():Boolean{
        return ConfigDao.isRvsAvailable(getDb())
    }

    fun isFaceMaskEnabled(id: String): Boolean {
        return DriverDao.isFaceMaskEnabled(getDb(), id)
    }

    fun setBookingSettings(bookId: String, enabled: Boolean){
        BookingDao.setBookingSettings(getDb(), bookId, enabled)
    }

    fun saveServerSettings(settings: ServerRemoteConfig?){
        SettingsDao.saveServerSettings(getDb(), settings)
    }

    /**
     * Each URL getter reads one named host entry and turns a missing entry into "", so callers
     * should test for an empty string, not null.
     */
    fun baseUrl(): String = SettingsDao.getHost(getDb(), "urlDispatch") ?: ""

    fun driverUrl(): String = SettingsDao.getHost(getDb(), "server_menu_api") ?: ""

    fun reportUrl(): String = SettingsDao.getHost(getDb(), "server_report") ?: ""

    /** The page where the driver completes the profile (the remote config's providerComplete). */
    fun profileUrl(): String = SettingsDao.getHost(getDb(), "server_sign_up_completed") ?: ""

    /** The host of the banner images: server_image, or its "url" when it holds the image settings. */
    fun imagesHost(): String {
        val images = SettingsDao.getHost(getDb(), "server_image") ?: return ""
        // Text that starts with "{" is parsed as a JSON object and only its "url" member is
        // returned; any other text is returned unchanged. A missing or JSON-null member gives "",
        // while text that starts with "{" but is not a valid object makes the parser throw.
        if (!images.startsWith("{")) return images
        val url = JsonParser.parseString(images).asJsonObject.get("url")
        return if (url == null || url.isJsonNull) "" else url.asString
    }

    /**
     * Returns "" when no default screen is stored; isHomeVisible reads the raw value instead.
     */
    fun getDefaultScreen(): String = ConfigDao.getDefaultScreen(getDb()) ?: ""

    /** Whether the driver's vehicle lets the driver see the other screens during a job. */
    fun isOtherScreenAllowed(): Boolean = DriverDao.isOtherScreenAllowed(getDb(), getVehicle()?.type)

    fun getAccessToken(): String? = SettingsDao.getAccessToken(getDb())

    fun saveAdditionalInfo(tokenResponse: String) {
        SettingsDao.setTokenResponse(getDb(), tokenResponse)
        // The raw response is stored first, and then its termModel, when parsing yields one, is
        // saved through setAddition. A Gson parse error propagates to the caller after the raw
        // text has already been stored.
        Gson().fromJson(tokenResponse, TokenResponse::class.java)?.termModel?.let { setAddition(it) }
    }

    fun getLoginType(): Int = SettingsDao.getLoginType(getDb())

    fun setLoginType(loginType: Int) {
        SettingsDao.setLoginType(getDb(), loginType)
    }

    fun getClientCredentials(): Array<String?> = SettingsDao.getClientCredentials(getDb())

    fun saveGlobalZones(zones: List<Any>?) {
        SettingsDao.setGlobalZones(getDb(), zones)
    }

    fun getSelectedLanguage(): String?{
        return ConfigDao.getSelectedLanguage(getDb())
    }

    fun getPaymentCards(): List<PaymentCard>? {
        return ConfigDao.getPaymentCards(getDb())
    }

    fun isPermissionGranted():Boolean {
        return ConfigDao.isPermissionGranted(getDb())
    }

    fun isDriverActive(): Boolean{
        return DriverDao.isDriverActive(getDb())
    }

    fun updateProfile(
        firstName: String?,
        lastName: String?,
        phone: String?,
        email: String?,
        option: ProfileOption?,
        address: String?,
        city: String?,
        showPhone: Boolean?,
        showEmail: Boolean?,
        note: String?
    ) {
        UserDao.INSTANCE.updateProfile(getDb(), firstName, lastName, phone, email, option, address, city, showPhone, showEmail, note)
    }

    fun setCurrencyList(currencyList: List<Currency>?) {
        UserDao.INSTANCE.saveCurrencies(getDb(), currencyList)
    }

    fun getDriverPhone():String?{
        return SettingsDao.getDriverPhone(getDb())
    }

    fun getServicesTypes(): ArrayList<ServiceItem>? {
        val key = "ListServicesType" + UserDao.INSTANCE.getUserId(getDb())
        // Reads the list the same way as getAdditionalServices, but under the "ListServicesType"
        // key that setServicesTypes writes, using ServiceTypeListToken.
        return Gson().fromJson(prefs.getString(key, ""), ServiceTypeListToken().type)
    }

    fun isTripCompleted(): Boolean{
        return ConfigDao.isTripCompleted(getDb())
    }

    fun isRemindLater():Boolean{
        return ConfigDao.isRemindLater(getDb())
    }

    fun updateContact(name: String?, phone: String?, email: String?, address: String?, city: String?, country: String?) {
        UserDao.INSTANCE.updateContact(getDb(), name, phone, email, address, city, country)
    }

    fun saveDriverInfo(driverInfo: ContactInfo){
        UserDao.INSTANCE.saveUserInfo(getDb(), driverInfo)
    }

    fun getVersionCode():Int{
        return ConfigDao.getVersionCode(getDb())
    }

    fun getTripsPage(limit: Int, offset: Int): List<IntercityTrip>? {
        return TripDao.getTripsPage(getDb(), limit, offset)
    }

    /** The trips the driver has joined and not yet finished (confirmed or started). */
    fun getActiveTrips(): List<IntercityTrip>? = TripDao.getActiveTrips(getDb())

    fun getDriverAvatar():String?{
        return SettingsDao.getDriverAvatar(getDb())
    }

    fun isRemindOnce():Boolean{
        return ConfigDao.isRemindOnce(getDb())
    }

    fun setEmail(email: String){
        UserDao.INSTANCE.updateEmail(getDb(), email)
    }

    fun setFleetCode(fleetCode: String){
        SettingsDao.setFleetCode(getDb(), fleetCode)
    }

    fun isAvailableAccount(): Boolean{
        return ConfigDao.isAvailableAccount(getDb())
    }

    fun getPickupLocation(bookId: String): LocationInfo? {
        return LocationDao.getPickupLocation(getDb(), bookId)
    }

    fun getRoundingOptions(): Config.RoundingOptions? {
        return ConfigDao.getRoundingOptions(getDb())
    }

    fun hasUnreadMessages(): Boolean{
        return BookingDao.hasUnreadMessages(getDb())
    }

    fun setAddresses(bookId: String, addresses: List<Address>?){
        BookingDao.setAddresses(getDb(), bookId, addresses)
    }

    fun saveConfig(config: Config?){
        ConfigDao.saveConfig(getDb(), config)
        // After the config is stored, its vehicle types go to DriverDao through setVehicleTypes. A
        // null config or a null type list leaves the stored vehicle types as they were.
        config?.vehicleTypes?.let { setVehicleTypes(it) }
    }

    fun hasCompanyAccess(): Boolean{
        return ConfigDao.hasCompanyAccess(getDb())
    }

    /** The booking's track: its fixes and the distance driven along them. */
    fun getBookById(bookId: String): RouteInfo = LocationDao.getTrack(getDb(), bookId, false)

    /** The booking's way to the pick-up: its fixes and the distance driven along them. */
    fun getBookSummary(bookId: String): RouteInfo = LocationDao.getTrack(getDb(), bookId, true)

    fun getDestinationLocation(bookId: String): LocationInfo? {
        return LocationDao.getDestinationLocation(getDb(), bookId)
    }

    fun getCurrentTrip(): IntercityTrip?{
        return TripDao.getCurrentTrip(getDb())
    }

    fun isChatDisabled(): Boolean{
        return SettingsDao.isChatDisabled(getDb())
    }

    fun clearFleet(){
        SettingsDao.clearFleet(getDb())
    }

    fun saveServerResponse(fleetCode: String?, server: String, response: ServerResponse){
        SettingsDao.saveServerResponse(getDb(), fleetCode, server, response)
        // The response's drvApp part is also handed to saveAppSettings, so getAppSettings reflects
        // the latest server response.
        saveAppSettings(response.drvApp)
    }

    fun getConfigItems(): List<ConfigItem>? {
        return ConfigDao.getConfigItems(getDb())
    }

    fun getZones(): ArrayList<String>? {
        val key = "ListZone" + UserDao.INSTANCE.getUserId(getDb())
        // Reads the per-driver key that setZones writes, using ZoneListToken; returns null when
        // nothing is stored, as in getAdditionalServices.
        return Gson().fromJson(prefs.getString(key, ""), ZoneListToken().type)
    }

    fun getTripMode():Int{
        return DriverDao.getTripMode(getDb())
    }

    fun isRemindVisible():Boolean{
        return ConfigDao.isRemindVisible(getDb())
    }

    fun setLanguage(language: String){
        UserDao.INSTANCE.updateLanguage(getDb(), language)
    }

    /** The driver's language as setLanguage stored it; "en" when none is stored. */
    fun getLanguage(): String {
        return UserDao.INSTANCE.getLanguage(getDb())
    }

    fun setLastSyncTime(time: String?){
        ConfigDao.setLastSyncTime(getDb(), time)
    }

    fun getServiceZones(): List<ServiceZone>? {
        return ConfigDao.getServiceZones(getDb())
    }

    fun getFareItems(): ArrayList<FareItem>? {
        return ConfigDao.getFareItems(getDb())
    }

    fun getStatusString(): String? {
        return UserDao.INSTANCE.getStatusReview(getDb())
    }

    fun isRvsSettingEnabled():Boolean{
        return ConfigDao.isRvsSettingEnabled(getDb())
    }

    fun setLastTimeVerified(){
        // Stamps the current wall-clock time in milliseconds under the per-driver key that
        // needsVerification measures its time window from.
        val key = "lastTimeVerified" + UserDao.INSTANCE.getUserId(getDb())
        val editor = prefs.edit()
        editor.putLong(key, System.currentTimeMillis())
        editor.apply()
    }

    override fun saveTrip(trip: IntercityTrip) {
        TripDao.saveTrip(getDb(), trip)
    }

    fun setMode(mode: Int){
        // Sets the database mode, the one clearSettings resets to 0; it is separate from the
        // preference-based setMode(Boolean, Int).
        SettingsDao.setMode(getDb(), mode)
    }

    fun getBookingTime(bookId: String): Long {
        return BookingDao.getBookingTime(getDb(), bookId)
    }

    fun getPendingCount(): Int {
        return UserDao.INSTANCE.getPendingCount(getDb())
    }

    fun getBookingTimeString():String?{
        return DriverDao.getBookingTimeString(getDb())
    }

    fun isCompanyInfoEnabled():Boolean{
        return ConfigDao.isCompanyInfoEnabled(getDb())
    }

    fun setTripType(enabled: Boolean) {
        DriverDao.setTripType(getDb(), enabled)
    }

    override fun isEnabled(): Boolean {
        // Reads ConfigDao's auto-accept flag, the same flag isAutoAssign reads and
        // setAutoAcceptEnabled writes.
        return ConfigDao.isAutoAccept(getDb())
    }

    fun setSelectedTimeout(timeout: Int){
        RvsDao.setTimeout(getDb(), timeout)
    }

    fun getRouteSetting(): RouteSetting?{
        return ConfigDao.getRouteSetting(getDb())
    }

    fun isAutoAcceptEnabled(): Boolean{
        // Asks DriverDao, not the ConfigDao flag that setAutoAcceptEnabled writes and isEnabled
        // reads.
        return DriverDao.isAutoAcceptEnabled(getDb())
    }

    fun isRemindEnabled(): Boolean{
        return SettingsDao.isRemindEnabled(getDb())
    }

    fun setZones(zones: ArrayList<String>) {
        val editor = prefs.edit()
        editor.putString("ListZone" + UserDao.INSTANCE.getUserId(getDb()), Gson().toJson(zones))
        editor.apply()
    }

    override fun getAccountId(): String? {
        // Returns SettingsDao's status code for the account.
        return SettingsDao.getStatusCode(getDb())
    }

    fun saveBookings(list: List<Booking>?, tripId: String?) {
        BookingDao.saveBookings(getDb(), list, tripId)
    }

    fun getAppSettings(): AppSettings?{
        return SettingsDao.getAppSettings(getDb())
    }

    fun isNeedToVerifyState():Boolean{
        return ConfigDao.isNeedToVerifyState(getDb())
    }

    /** The stored driver's user name (the one signed in with). */
    fun getUserName(): String? = getDriverInfo()?.userName

    fun getDriverName(): String? {
        return DriverDao.getDriverName(getDb())
    }

    fun isPaymentAlertOn(): Boolean{
        return SettingsDao.isPaymentAlertOn(getDb())
    }

    fun setCompanyId(companyId: Int?) {
        UserDao.INSTANCE.setCompanyId(getDb(), companyId)
    }

    override fun getTripBooks(tripId: String, status: IntercityTrip.Status): List<Booking>? {
        return BookingDao.getBookingsByStatus(getDb(), tripId, status)
    }

    fun setErrorMessages(list: List<ErrorMessage>?) {
        UserDao.INSTANCE.updateKeyLanguages(getDb(), list)
    }

    fun isTripRemoved():Boolean{
        return ConfigDao.isTripRemoved(getDb())
    }

    fun isInQueue(): Boolean{
        return DriverDao.isInQueue(getDb())
    }

    fun getBookingCount():Int{
        return SettingsDao.getBookingCount(getDb())
    }

    fun isTripNotified(): Boolean {
        return ConfigDao.isTripNotified(getDb())
    }

    fun setMessageStatus(messagesId: String, status: Int){
        BookingDao.setMessageStatus(getDb(), messagesId, status)
    }

    override fun updateBook(bookId: String, state: Int) {
        BookingDao.setBookingState(getDb(), bookId, state)
    }

    fun setTripList(trips: List<IntercityTrip>?) {
        TripDao.saveTrips(getDb(), trips)
    }

    fun isTripAllowed(): Boolean {
        return ConfigDao.isTripAllowed(getDb())
    }

    fun isRemoteEnabled(): Boolean {
        return ConfigDao.isRemoteEnabled(getDb())
    }

    fun getRemoteConfig(): ServerRemoteConfig?{
        return SettingsDao.getRemoteConfig(getDb())
    }

    fun isTripFinished(): Boolean {
        return ConfigDao.isTripFinished(getDb())
    }

    fun setPassword(newPW: String){
        UserDao.INSTANCE.updatePassword(getDb(), newPW)
    }

    override fun hasTrip(tripId: String, state: Int): Boolean {
        // Returns BookingDao.isTripUpdated for the trip id and state.
        return BookingDao.isTripUpdated(getDb(), tripId, state)
    }

    fun setTokenMapProvider(tokenMapProvider: String){
        SettingsDao.setTokenMapProvider(getDb(), tokenMapProvider)
    }

    fun getTripSetting(): TripSetting?{
        return ConfigDao.getTripSetting(getDb())
    }

    fun getLastTripInfo():String?{
        return ConfigDao.getLastTripInfo(getDb())
    }

    fun getFleetCodes(): Array<String>? {
        return SettingsDao.getFleetCodes(getDb())
    }

    fun isTripOpen(): Boolean {
        return ConfigDao.isTripOpen(getDb())
    }

    fun setChatDisabled(disabled: Boolean){
        SettingsDao.setChatDisabled(getDb(), disabled)
    }

    override fun getStatus():Int{
        // Reads ConfigDao's driver status code, whereas the status writers here (setCount,
        // saveDriverStatus) go through DriverDao.
        return ConfigDao.getDriverStatusCode(getDb())
    }

    fun setSurcharge(value: Double?){
        ConfigDao.setSurcharge(getDb(), value)
    }

    fun getServicesInfo(): Array<String>? {
        return SettingsDao.getServicesInfo(getDb())
    }

    fun getSurcharge(): Double? {
        return ConfigDao.getSurcharge(getDb())
    }

    fun getRouteLabel():String?{
        return SettingsDao.getRouteLabel(getDb())
    }

    fun isRatingEnabled(): Boolean{
        return ConfigDao.isRatingEnabled(getDb())
    }

    fun setDeliveryInfo(bookId: String, info: DeliveryInfo?) {
        BookingDao.setDeliveryInfo(getDb(), bookId, info)
    }

    override fun setRvsEnabled(enabled: Boolean){
        RvsDao.setRvsEnabled(getDb(), enabled)
    }

    fun updateChatMessage(model: ChatMessage, bookId: String) {
        BookingDao.updateChatMessage(getDb(), model, bookId)
    }

    fun getLocationFlag():Boolean{
        return ConfigDao.getLocationFlag(getDb())
    }

    fun getReportItems(): List<ConfigItem>? {
        return ConfigDao.getReportItems(getDb())
    }

    fun getTimeRange():Int{
        return ConfigDao.getTimeRange(getDb())
    }

    fun consumeShowHeatMapsInstruction(): Boolean{
        val key = "isShowHeatMapsInstruction" + UserDao.INSTANCE.getUserId(getDb())
        val value = prefs.getBoolean(key, true)
        if (value) {
            val editor = prefs.edit()
            editor.putBoolean(key, false)
            editor.apply()
        }
        return value
    }

    fun updateReservationSettings(model: ReservationSettings){
        ConfigDao.updateReservationSettings(getDb(), model)
    }

    override fun addBook(book: Booking){
        BookingDao.saveBooking(getDb(), book)
    }

    fun setChatMessages(messages: List<ChatMessage>) {
        BookingDao.saveChatMessages(getDb(), messages)
    }

    fun getCurrencyList(): List<Currency>? {
        return UserDao.INSTANCE.getCurrencies(getDb())
    }

    /**
     * Reads ConfigDao, not the lastTimeVerified preference that setLastTimeVerified writes and
     * needsVerification compares against.
     */
    fun getLastVerifiedTime(): Long{
        return ConfigDao.getLastVerifiedTime(getDb())
    }

    /**
     * Reads GeoDao, the DAO that setDriverLocation writes to.
     */
    fun getLastLocation(): LocationInfo?{
        return GeoDao.getLastLocation(getDb())
    }

    fun consumeShowMessageWelcome(): Boolean {
        val key = "isShowMessageWelcome" + UserDao.INSTANCE.getUserId(getDb())
        val value = prefs.getBoolean(key, true)
        if (value) {
            val editor = prefs.edit()
            editor.putBoolean(key, false)
            editor.apply()
        }
        return value
    }

    fun setBookingServices(bookId: String?, services: ArrayList<ServiceItem>) {
        BookingDao.setServices(getDb(), bookId, services)
    }

    override fun getBookingVersion(): Int {
        return SettingsDao.getBookingVersion(getDb())
    }

    fun setOnlineFlag(online: Boolean){
        SettingsDao.setOnlineFlag(getDb(), online)
    }

    fun getSupportedCurrencies(): List<Currency>? {
        return ConfigDao.getCurrencies(getDb())
    }

    fun getLastStatusCode():Int{
        return ConfigDao.getLastStatusCode(getDb())
    }

    fun getFareSetting(): FareSetting?{
        return ConfigDao.getFareSetting(getDb())
    }

    fun isRvsEnabledFlag():Boolean{
        return ConfigDao.isRvsEnabledFlag(getDb())
    }

    /**
     * Pairs with getServicesTypes: the list is stored as Gson JSON under "ListServicesType" plus
     * the user id.
     */
    fun setServicesTypes(services: ArrayList<ServiceItem>) {
        val editor = prefs.edit()
        editor.putString("ListServicesType" + UserDao.INSTANCE.getUserId(getDb()), Gson().toJson(services))
        editor.apply()
    }

    override fun getTripItem(id: String):IntercityTrip?{
        return TripDao.getTripItem(getDb(), id)
    }

    fun setOperationSettings(operation: OperationSettings, fromServer: Boolean) {
        val incomingJobs = operation.incomingJobs
        if (incomingJobs != null) {
            // When the server sends an incomingJobs value, the incoming-request preference takes
            // that value and its stored minutes go back to 0; the whole object is then handed to
            // DriverDao.
            setMode(incomingJobs, 0)
        }
        DriverDao.setOperationSettings(getDb(), operation)
    }

    fun getCurrencyItem(): Currency? {
        return UserDao.INSTANCE.getSelectedCurrency(getDb())
    }

    fun getChatMessages(bookId: String): ArrayList<ChatMessage>? {
        return BookingDao.getChatMessages(getDb(), bookId)
    }

    fun isTipEnabled(): Boolean{
        return ConfigDao.isTipEnabled(getDb())
    }

    fun isUnread(): Boolean{
        return SettingsDao.isUnread(getDb())
    }

    fun setBookingRead(bookId: String, read: Boolean){
        BookingDao.setBookingRead(getDb(), bookId, read)
    }

    override fun setCount(status:Int){
        // Writes the driver status through DriverDao, the same call that saveDriverStatus makes.
        DriverDao.setDriverStatus(getDb(), status)
    }

    fun setImagesUrl(imagesUrl: String, enabled: Boolean?, imagesHost: String?, imagesKey: String?) {
        // imagesHost must be non-null, because the !! operator throws NullPointerException before
        // anything is written.
        SettingsDao.setImages(getDb(), imagesUrl, enabled, imagesHost!!, imagesKey)
    }

    fun getLocationString():String?{
        return ConfigDao.getLocationString(getDb())
    }

    fun getRouteInfo():RouteInfo?{
        return ConfigDao.getRouteInfo(getDb())
    }

    fun getVehicleTypeName(): String? {
        return DriverDao.getVehicleTypeName(getDb())
    }

    /**
     * Falls back to "driving" when DriverDao has no travel mode; getEnvironment returns the same
     * value.
     */
    fun getTravelMode(): String = DriverDao.getTravelMode(getDb()) ?: "driving"

    /** The travel mode the directions are asked for (DirectionChauffeurFetcher's environment). */
    fun getEnvironment(): String = getTravelMode()

    fun consumeShowToolTip(): Boolean {
        // Each consumeShowToolTip method repeats the per-driver one-shot pattern under its own
        // key, so every tooltip is offered once per driver, independently of the others.
        val key = "isShowToolTip" + UserDao.INSTANCE.getUserId(getDb())
        val value = prefs.getBoolean(key, true)
        if (value) {
            val editor = prefs.edit()
            editor.putBoolean(key, false)
            editor.apply()
        }
        return value
    }

    fun setBookingRoute(bookId: String, hasRoute: Boolean, isUpdated: Boolean, points: DoubleArray?) {
        BookingDao.setRoute(getDb(), bookId, hasRoute, isUpdated, points)
    }

    override fun getServerUrl(): String? {
        return ConfigDao.getServerUrl(getDb())
    }

    fun setPaymentCards(cards: List<PaymentCard>?) {
        ConfigDao.setPaymentCards(getDb(), cards)
    }

    fun getCurrencyCode():String?{
        return ConfigDao.getCurrencyCode(getDb())
    }

    fun getChatMessageCount(): Int{
        return BookingDao.getChatMessageCount(getDb())
    }

    fun getVerifyTime(): String? {
        return ConfigDao.getVerifyTime(getDb())
    }

    fun consumeShowToolTipAvailable(): Boolean {
        val key = "isShowToolTipAvailable" + UserDao.INSTANCE.getUserId(getDb())
        val value = prefs.getBoolean(key, true)
        if (value) {
            val editor = prefs.edit()
            editor.putBoolean(key, false)
            editor.apply()
        }
        return value
    }

    fun setLocationMode(mode:Int){
        UserDao.INSTANCE.updateLocationMode(getDb(), mode)
    }

    override fun removeBook(bookId: String) {
        BookingDao.removeBooking(getDb(), bookId)
        // This key text must stay equal to the one consumeFirstFaceMaskWarning builds; otherwise
        // the flag of a deleted booking would remain in the file.
        val key = "firstFaceMaskWarning$bookId"
        prefs.edit().remove(key).apply()
    }

    fun setPhoneNumber(phoneNumber: String, country: String) {
        SettingsDao.setPhoneNumber(getDb(), phoneNumber, country)
    }

    fun isHeatMapEnabled(): Boolean{
        return ConfigDao.isHeatMapEnabled(getDb())
    }

    fun getTripCount(): Int{
        return TripDao.getTripCount(getDb())
    }

    fun getUserKey(): String?{
        // Returns the same id that is appended to every per-driver preference key; getUserId
        // returns it too.
        return UserDao.INSTANCE.getUserId(getDb())
    }

    fun consumeShowToolTipFilter(): Boolean {
        val key = "isShowToolTipFilter" + UserDao.INSTANCE.getUserId(getDb())
        val value = prefs.getBoolean(key, true)
        if (value) {
            val editor = prefs.edit()
            editor.putBoolean(key, false)
            editor.apply()
        }
        return value
    }

    fun setBookingTypeCount(bookId: String, enabled: Boolean, count: Int?, increment: Boolean) {
        BookingDao.setBookingType(getDb(), bookId, enabled, count, increment)
    }

    override fun isDriverOnline(): Boolean {
        return ConfigDao.isDriverOnline(getDb())
    }

    fun setServerIndex(index: Int){
        SettingsDao.setServerIndex(getDb(), index)
    }

    fun getDriverToken():String?{
        return UserDao.INSTANCE.getDeviceToken(getDb())
    }

    fun getTripRouteInfo():String?{
        return SettingsDao.getTripRouteInfo(getDb())
    }

    fun getUserMessages(): HashMap<String, String>? {
        return UserDao.INSTANCE.getUserMessages(getDb())
    }

    /** The signed-in driver's "userId" and "fleetId" (an empty map when none is stored). */
    fun getOptions(): HashMap<String, String> {
        return UserDao.INSTANCE.getUserIdAndFleetId(getDb())
    }

    fun consumeShowToolTipMessages(): Boolean {
        val key = "isShowToolTipMessages" + UserDao.INSTANCE.getUserId(getDb())
        val value = prefs.getBoolean(key, true)
        if (value) {
            val editor = prefs.edit()
            editor.putBoolean(key, false)
            editor.apply()
        }
        return value
    }

    fun setMessageCount(bookId: String, count: Int) {
        BookingDao.setMessageCount(getDb(), bookId, count)
    }

    override fun saveChatMessage(model: ChatMessage, bookId: String) {
        BookingDao.saveChatMessage(getDb(), model, bookId)
    }

    fun setReferralInfo(info: ReferralInfo?) {
        ConfigDao.setReferralInfo(getDb(), info)
    }

    fun getRoutePlan(): RoutePlan? = ConfigDao.getRoutePlan(getDb())

    /** The referral link address (FleetInfo.referralDomain). */
    fun getCountry(): String? = ConfigDao.getReferralDomain(getDb())

    fun isReferralEnabled(): Boolean = ConfigDao.isReferralEnabled(getDb())

    fun getSubscription(): Subscription? = ConfigDao.getSubscription(getDb())

    /**
     * Reads the same ConfigDao flag as isReadyState.
     */
    override fun is24HourFormat(): Boolean = ConfigDao.is24HourFormat(getDb())

    fun getDriverProfile(): DriverProfile?{
        return UserDao.INSTANCE.getDriverInfo(getDb())
    }

    fun getOperationSettings(): OperationSettings?{
        return DriverDao.getOperationSettings(getDb())
    }

    fun getPhoneNumber():String?{
        return UserDao.INSTANCE.getPhone(getDb())
    }

    fun consumeShowToolTipMore2(): Boolean {
        val key = "isShowToolTipMore2" + UserDao.INSTANCE.getUserId(getDb())
        val value = prefs.getBoolean(key, true)
        if (value) {
            val editor = prefs.edit()
            editor.putBoolean(key, false)
            editor.apply()
        }
        return value
    }

    fun setTripStatus(tripId: String, status: Int){
        BookingDao.setTripStatus(getDb(), tripId, status)
    }

    override fun getBook(bookId: String?): Booking? {
        return BookingDao.getBooking(getDb(), bookId)
    }

    fun setReservationSettings(settings: ReservationSettings?){
        ConfigDao.setReservationSettings(getDb(), settings)
    }

    fun getFullPhone():String?{
        return UserDao.INSTANCE.getFullPhone(getDb())
    }

    fun getPhoneFormat():String?{
        return UserDao.INSTANCE.getPhoneFormat(getDb())
    }

    fun getAdditionalInfoText(): String? {
        return SettingsDao.getAdditionalInfoText(getDb())
    }

    override fun isFareVisible():Boolean{
        return ConfigDao.isFareVisible(getDb())
    }

    /**
     * Reads the same flag as isPromoActive.
     */
    override fun shouldShowTotalWithoutPromo(): Boolean = ConfigDao.isTotalWithoutPromoShown(getDb())

    /** The fleet's unit, kilometres when it sends none (as the new trip's route shows it). */
    override val distanceUnit: String?
        get() = ConfigDao.getUnitDistance(getDb()) ?: "km"

    fun setLoggedIn(loggedIn: Boolean){
        SettingsDao.setLoggedIn(getDb(), loggedIn)
    }

    override fun getTotalCount():Int{
        // Returns ConfigDao's last trip id.
        return ConfigDao.getLastTripId(getDb())
    }

    fun setRvsSetting(rvsSetting: RvsSetting){
        RvsDao.setRvsSetting(getDb(), rvsSetting)
    }

    fun getDriverEmail():String? {
        return UserDao.INSTANCE.getEmail(getDb())
    }

    fun getPaymentCard(card: String): PaymentCard?{
        return ConfigDao.getPaymentCard(getDb(), card)
    }

    fun getVehicles(): List<VehicleInfo> = DriverDao.getVehicles(getDb())

    /** The "isPaused" preference (nothing sets it yet: false). */
    fun isPaused(): Boolean = prefs.getBoolean("isPaused", false)

    /** The "isCached" preference (nothing sets it yet: false). */
    fun isCached(): Boolean = prefs.getBoolean("isCached", false)

    fun getVehicle(): VehicleInfo?{
        return DriverDao.getVehicle(getDb())
    }

    fun isPaymentAlertEnabled(): Boolean{
        return ConfigDao.isPaymentAlertEnabled(getDb())
    }

    fun setMessageState(messagesId: String, state: Int){
        BookingDao.setMessageState(getDb(), messagesId, state)
    }

    override fun getTripsCount():Int{
        return ConfigDao.getTripsCount(getDb())
    }

    fun setPhoneNumberOnly(number: String){
        SettingsDao.setNumber(getDb(), number)
    }

    fun isDarkModeEnabled(): Boolean{
        val userKey = UserDao.INSTANCE.getUserId(getDb())
        // Returns true for a driver who never called setDarkModeEnabled.
        return prefs.getBoolean("enableDarkMode$userKey", true)
    }

    fun getRemindOptions(): Array<String>? {
        return SettingsDao.getRemindOptions(getDb())
    }

    fun isVehicleSelected(): Boolean{
        return DriverDao.isVehicleSelected(getDb())
    }

    fun isRvsRequired():Boolean{
        return ConfigDao.isRvsRequired(getDb())
    }

    fun setTripMessages(messagesId: String, translatedMessage: TranslatedMessage){
        BookingDao.setTranslatedMessage(getDb(), messagesId, translatedMessage)
    }

    override fun getTitle(): String? {
        // Returns ConfigDao's trip status text.
        return ConfigDao.getTripStatusText(getDb())
    }

    fun setTripsTypes(setting: ServiceSetting?) {
        ConfigDao.setServiceSetting(getDb(), setting)
    }

    fun isIncomingRequestEnabled():Boolean{
        val userKey = UserDao.INSTANCE.getUserId(getDb())
        // Stays true until setMode(Boolean, Int), either directly or through setOperationSettings,
        // stores false for this driver.
        return prefs.getBoolean("enableIncomingRequest$userKey", true)
    }

    fun getDistanceRule(): Config.DistanceRule?{
        return ConfigDao.getDistanceRule(getDb())
    }

    /** The fleet's founder-fund page, null when it has none. */
    fun getFounderFundUrl(): String? = ConfigDao.getFounderFundUrl(getDb())

    fun getHelpUrl():String?{
        return ConfigDao.getHelpUrl(getDb())
    }

    fun isRatingShown(): Boolean{
        return SettingsDao.isRatingShown(getDb())
    }

    fun setTripItemStatus(tripId: String, status: IntercityTrip.Status) {
        // Sets the trip's status through TripDao, whereas setTripStatus passes the trip id to
        // BookingDao instead.
        TripDao.setTripStatus(getDb(), tripId, status)
    }

    override fun updateTrip(it: IntercityTrip) {
        TripDao.updateTrip(getDb(), it)
    }

    fun saveServerConfig(
        server: String,
        serverName: String,
        fleetId: String,
        serverType: Int,
        isDefault: Boolean?,
        newServerLocation: String,
        newServerReport: String,
        client_id: String,
        client_secret: String,
        signUp: String,
        appKey: String?,
        mapsKey: String?,
        region: String?
    ) {
        SettingsDao.saveServer(getDb(), server, serverName, fleetId, serverType, isDefault, newServerLocation, newServerReport, client_secret, signUp, appKey)
    }

    fun getServiceConfig():Config.AppSettings?{
        return ConfigDao.getServiceConfig(getDb())
    }

    fun getFareRate(): Double? {
        return ConfigDao.getFareRate(getDb())
    }

    fun isFaceVerifyEnabled():Boolean{
        return ConfigDao.isFaceVerifyEnabled(getDb())
    }

    fun isMapEnabled():Boolean{
        return ConfigDao.isMapEnabled(getDb())
    }

    override fun isVehicleTypeEnabled(type: String?): Boolean {
        return DriverDao.isVehicleTypeEnabled(getDb(), type)
    }

    fun setDriverDetails(
        firstName: String?,
        lastName: String?,
        driverId: String?,
        email: String?,
        phone: String?,
        avatar: String?,
        vehicle: String?
    ) {
        // the fourth and fifth values are stored in swapped order
        SettingsDao.setDriverDetails(getDb(), firstName, lastName, driverId, phone, email, avatar, vehicle)
    }

    fun getVehicleTypeIds(): Array<String>? {
        return DriverDao.getVehicleTypeIds(getDb())
    }

    fun getFareText(rounded: Boolean): String? {
        return ConfigDao.getFareText(getDb(), rounded)
    }

    fun getCancelReasons(): List<ConfigItem>? {
        return ConfigDao.getCancelReasons(getDb())
    }

    fun isDriverDisplayEnabled(): Boolean{
        return SettingsDao.isDriverDisplay(getDb())
    }

    override fun setQueueInfo(queueInfo: QueueInfo?){
        DriverDao.setQueueInfo(getDb(), queueInfo)
    }

    override fun setQueue(joined: Boolean, queueId: String?, position: String?) {
        DriverDao.setQueue(getDb(), joined, queueId, position)
    }

    override fun setQueueActive(joined: Boolean) {
        DriverDao.setQueueActive(getDb(), joined)
    }

    fun setDriverLocation(location: Location?){
        GeoDao.setLocation(getDb(), location)
    }

    fun getFaceMaskAuth(): Config.FaceMaskAuth? {
        return ConfigDao.getFaceMaskAuth(getDb())
    }

    fun getShift(): Shift? {
        return DriverDao.getShift(getDb())
    }

    fun setShift(shift: Shift) {
        DriverDao.setShift(getDb(), shift)
    }

    fun getPlateNumber(): String? {
        return DriverDao.getPlateNumber(getDb())
    }

    fun getBookingDetails(): Pair<String, String>? {
        return ConfigDao.getBookingDetails(getDb())
    }

    fun getSosDefault(): String? = ConfigDao.getSosDefault(getDb())

    fun isEmailVerified(): Boolean{
        return UserDao.INSTANCE.isEmailVerified(getDb())
    }

    /** The fleet's 24-hour clock flag, as the receipt, history and pick-up times read it. */
    override fun isReadyState():Boolean{
        return ConfigDao.is24HourFormat(getDb())
    }

    fun setBookingLocation(location: Location, bookId: String?) {
        LocationDao.setBookingLocation(getDb(), location, bookId)
    }

    fun getAdditionalServiceNames(): Array<String>? {
        return SettingsDao.getAdditionalServiceNames(getDb())
    }

    fun getRingtone(): Int {
        return SettingsDao.getRingtone(getDb())
    }

    fun setRingtone(ringtone: Int) {
        SettingsDao.setRingtone(getDb(), ringtone)
    }

    fun getServerIndex():Int{
        return SettingsDao.getServerIndex(getDb())
    }

    fun isServiceEnabled(id: String): Boolean {
        return DriverDao.isServiceEnabled(getDb(), id)
    }

    fun isRemindAllowed():Boolean{
        return ConfigDao.isRemindAllowed(getDb())
    }

    override fun isBookValid(book: Booking): Boolean {
        // Returns whatever BookingDao.addBooking returns for this booking.
        return BookingDao.addBooking(getDb(), book)
    }

    fun setPickupLocation(location: Location, bookId: String?) {
        LocationDao.setPickupLocation(getDb(), location, bookId)
    }

    fun getServerName():String?{
        return SettingsDao.getServerName(getDb())
    }

    fun getQueueInfo():QueueInfo?{
        return DriverDao.getQueueInfo(getDb())
    }

    fun isFirstLogin(): Boolean{
        return SettingsDao.isFirstLogin(getDb())
    }

    fun setFirstLogin(firstLogin: Boolean) = SettingsDao.setFirstLogin(getDb(), firstLogin)

    /**
     * Returns true straight away when no face-mask config is stored, when verification is turned
     * off, or, for a reservation, when needToVerify is absent or its startReservation is false.
     * Otherwise it returns whether the last setLastTimeVerified stamp lies within
     * timeRangeToVerify minutes of now.
     */
    fun needsVerification(forReservation: Boolean): Boolean {
        val config = getFaceMaskAuth() ?: return true
        if (!config.isTurnOnVerify) {
            return true
        }
        if (forReservation) {
            val needToVerify = config.needToVerify
            if (needToVerify == null || !needToVerify.startReservation) {
                return true
            }
        }
        val key = "lastTimeVerified" + UserDao.INSTANCE.getUserId(getDb())
        // Reads the same per-driver key that setLastTimeVerified writes; 0 when the driver has
        // never been stamped.
        val lastVerifiedTime = prefs.getLong(key, 0L)
        val timeRangeMinutes = config.timeRangeToVerify
        // With a 30-minute range the window is 1,800,000 ms. A stamp from 10 minutes ago gives
        // 600,000, which is within the window, so the result is true; one from 40 minutes ago
        // gives 2,400,000, so false. With no stamp the difference is the whole epoch time, so any
        // ordinary range gives false.
        return System.currentTimeMillis() - lastVerifiedTime <= timeRangeMinutes * 60 * 1000
    }

    override fun setBookingNote(bookId: String, note: String) {
        BookingDao.setNote(getDb(), bookId, note)
    }

    fun setFareSetting(setting: FareSetting?){
        ConfigDao.setFareSetting(getDb(), setting)
    }

    fun getServerAddress():String?{
        return SettingsDao.getServerAddress(getDb())
    }

    fun getTicket(bookId: String): BookingFare? {
        return ReceiptDao.getReceipt(getDb(), bookId)
    }

    fun isVehicleTypeAvailable(type: String?): Boolean {
        return DriverDao.isVehicleTypeAvailable(getDb(), type)
    }

    fun isBookingAccepted(id: String): Boolean {
        return DriverDao.isBookingAccepted(getDb(), id)
    }

    // ---- the home screen (MainViewModel, through BookingApi)

    /** A per-driver preference key, as the zones and services lists use. */
    private fun userKey(name: String) = name + UserDao.INSTANCE.getUserId(getDb())

    /**
     * Returns the same id as getUserKey.
     */
    fun getUserId(): String? = UserDao.INSTANCE.getUserId(getDb())

    /**
     * Returns null when the map from getOptions has no "fleetId" entry, including when that map is
     * empty.
     */
    fun getFleetId(): String? = getOptions()["fleetId"]

    fun getDriverCode(): String? = ConfigDao.getDriverCode(getDb())

    /**
     * Returns null when there is no stored profile, no company, or no company name.
     */
    fun getCompanyName(): String? = getDriverProfile()?.company?.name

    fun getVehicleId(): String? = getVehicle()?.vehicleId

    /** The driver's first zone. */
    fun getZoneId(): String? = getDriverProfile()?.zoneId?.firstOrNull()

    /**
     * Per-driver preference; returns null when nothing is stored under the key.
     */
    fun getZoneName(): String? = prefs.getString(userKey("ZoneName"), null)

    /**
     * True only when the profile's zone list contains this id; a missing profile or a missing list
     * gives false.
     */
    fun isZoneEnabled(zoneId: String?): Boolean = getDriverProfile()?.zoneId?.contains(zoneId) == true

    fun getBannerSetting(): Config.BannerSetting? = getServiceConfig()?.bannerSetting

    fun isBannerEnabled(): Boolean = getBannerSetting()?.isActive == true

    fun getServiceSetting(): ServiceSetting? = getServiceConfig()?.serviceSetting

    /** The profile-completion page of the remote config, "" when there is none. */
    fun getWebBaseUrl(): String = getRemoteConfig()?.providerComplete ?: ""

    /**
     * These three per-driver integers each default to 0 when nothing is stored under their key.
     */
    fun getLevel(): Int = prefs.getInt(userKey("DriverLevel"), 0)

    fun getMaxCars(): Int = prefs.getInt(userKey("MaxCars"), 0)

    fun getPollInterval(): Int = prefs.getInt(userKey("PollInterval"), 0)

    /**
     * Counts the current bookings from getBooks, or 0 when it returns null.
     */
    fun getActiveCount(): Int = getBooks()?.size ?: 0

    /** The unread inbox count that setUnreadCount keeps. */
    fun getUnreadCount(): Int = SettingsDao.getUnreadCount(getDb())

    /** Drops the stored reservations and trips before a fresh page from the server. */
    fun clearBookings() {
        saveBookReservations(null)
        clearTrips()
    }

    /**
     * Performs the same DriverDao write as setCount.
     */
    fun saveDriverStatus(status: Int) {
        DriverDao.setDriverStatus(getDb(), status)
    }

    /** Available or not, with the book-off minutes that go with it (0: none). */
    /** The driver's availability; the book-off itself is kept by setDriverSettings. */
    fun setOnline(online: Boolean, minutes: Int) {
        setOnlineFlag(online)
    }

    fun setCarStatus(status: String) {
        // Stores the status under a per-driver key built by userKey.
        prefs.edit().putString(userKey("CarStatus"), status).apply()
    }

    fun setAutoAcceptEnabled(enabled: Boolean) {
        ConfigDao.setAutoAccept(getDb(), enabled)
    }

    fun setUnreadCount(count: Int) {
        SettingsDao.setUnreadCount(getDb(), count)
    }

    fun getQueueId(): String? = DriverDao.getQueueId(getDb())

    fun setInQueue(inQueue: Boolean) {
        // Forwards to setQueueActive; the queue id and position stay as they were.
        setQueueActive(inQueue)
    }

    fun setQueueJoined(joined: Boolean, queueId: String?, position: Int?) {
        // The position is stored as text, so 3 becomes "3" and null stays null; getQueueCount
        // turns it back into a number with toIntOrNull.
        setQueue(joined, queueId, position?.toString())
    }

    fun saveQueueRange(range: Int) {
        SettingsDao.setQueueRange(getDb(), range)
    }

    fun getRangeInfo(): Config.RangeInfo? = getServiceConfig()?.queueRange

    /**
     * Returns 0 when the service config has no queue range.
     */
    fun getQueueLimit(): Int = getRangeInfo()?.limit ?: 0

    /** The driver's place in the queue, 0 when not in one. */
    fun getQueueCount(): Int = getQueueInfo()?.position?.toIntOrNull() ?: 0

    /**
     * True whenever any QueueInfo is stored, whatever that info records about having joined.
     */
    fun isQueue(): Boolean = getQueueInfo() != null

    fun isQueueRouteEnabled(): Boolean = getRangeInfo() != null

    fun isKeepQueue(): Boolean = ConfigDao.isStandInQueue(getDb())

    fun isLoggedIn(): Boolean = SettingsDao.isLoggedIn(getDb())

    /**
     * Checks only that a non-empty access token is stored; this method does not look at expiry.
     */
    fun isSessionValid(): Boolean = !getAccessToken().isNullOrEmpty()

    /**
     * Follows the logged-in flag, which setLoggedIn writes and clearSettings sets to false.
     */
    fun isInboxEnabled(): Boolean = isLoggedIn()

    fun isAppOpen(): Boolean = ConfigDao.isForceOpen(getDb())

    /**
     * Reads the same ConfigDao flag as isEnabled.
     */
    fun isAutoAssign(): Boolean = ConfigDao.isAutoAccept(getDb())

    fun isBalanceCheckEnabled(): Boolean = ConfigDao.isPaymentAlertEnabled(getDb())

    /**
     * This no-argument overload reads ConfigDao's transport flag, while isBookingEnabled(id) asks
     * DriverDao about one id.
     */
    fun isBookingEnabled(): Boolean = ConfigDao.isTransportActive(getDb())

    /** The vehicle type takes intercity trips (Vehicle.intercity): the Trips page's intercity tab. */
    fun isBookingSupported(type: String?): Boolean = DriverDao.hasTypeFlag(getDb(), type, "intercity")

    fun isCarHailingEnabled(): Boolean = ConfigDao.isCarHailingEnabled(getDb())

    /**
     * True when the vehicle type carries the streetSharing flag. Like the other hasTypeFlag
     * readers, it passes DriverDao the flag name as a string.
     */
    fun isCarHailingLogged(type: String?): Boolean = DriverDao.hasTypeFlag(getDb(), type, "streetSharing")
    /** The vehicle type takes parcels (Vehicle.delivery). */
    fun isParcelSupported(type: String?): Boolean = DriverDao.hasTypeFlag(getDb(), type, "delivery")

    /**
     * True when the vehicle type carries the hideFareInSoftwareChauffeur flag.
     */
    fun isEarningsLocked(type: String?): Boolean = DriverDao.hasTypeFlag(getDb(), type, "hideFareInSoftwareChauffeur")
    /** The vehicle type's offers hide the passenger (Vehicle.hp), the payment method, the destination (on demand, reservation); show the fare before accepting. */
    fun isHidePassengerInfo(type: String?): Boolean = DriverDao.hasTypeFlag(getDb(), type, "hp")
    fun isHidePaymentMethod(type: String?): Boolean = DriverDao.hasTypeFlag(getDb(), type, "hidePaymentMethod")
    /**
     * The result is negated: the destination is shown unless the type sets hideDesOD. The next
     * line does the same with hideDesRV for reservations.
     */
    fun isShowDestination(type: String?): Boolean = !DriverDao.hasTypeFlag(getDb(), type, "hideDesOD")
    fun isShowDestinationReservation(type: String?): Boolean = !DriverDao.hasTypeFlag(getDb(), type, "hideDesRV")
    fun isShowEtaFare(type: String?): Boolean = DriverDao.hasTypeFlag(getDb(), type, "etaBeforeAccept")

    fun isConfirmPending(): Boolean = DriverDao.isConfirmPending(getDb())

    fun isDriverInTrip(): Boolean = DriverDao.isDriverInTrip(getDb())

    /**
     * True only when at least one report item is stored.
     */
    fun isHistoryEnabled(): Boolean = !getReportItems().isNullOrEmpty()

    /**
     * Any stored default screen other than "map", including none at all, counts as visible.
     */
    fun isHomeVisible(): Boolean = ConfigDao.getDefaultScreen(getDb()) != "map"

    /**
     * These per-driver booleans each default to false when nothing is stored under their key.
     */
    fun isIndependentRequest(): Boolean = prefs.getBoolean(userKey("IndependentRequest"), false)

    fun isIndependentSchedule(): Boolean = prefs.getBoolean(userKey("IndependentSchedule"), false)

    fun isInfoGpsNotEnough(): Boolean = prefs.getBoolean(userKey("InfoGpsNotEnough"), false)

    /**
     * Reads the same flag as shouldShowTotalWithoutPromo.
     */
    fun isPromoActive(): Boolean = ConfigDao.isTotalWithoutPromoShown(getDb())

    fun isRecordsVisible(): Boolean = prefs.getBoolean(userKey("RecordsVisible"), false)

    /**
     * Reads the same flag as isTripAllowed.
     */
    fun isScheduleEnabled(): Boolean = ConfigDao.isTripAllowed(getDb())

    fun isSpecial(): Boolean = prefs.getBoolean(userKey("Special"), false)

    fun isTripRequested(): Boolean = prefs.getBoolean(userKey("TripRequested"), false)

    fun getBankingConfig(): BankingConfig? = ConfigDao.getBankingConfig(getDb())

    fun getBankInfo(): BankInfo? = ConfigDao.getBankInfo(getDb())

    fun isDriverSettlement(): Boolean = ConfigDao.isDriverSettlement(getDb())

    fun getQuestsConfig(): PricingRules.QuestsConfig? = ConfigDao.getQuestsConfig(getDb())

    /**
     * True only when bank info is stored and its enable flag is true.
     */
    fun isWalletEnabled(): Boolean = getBankInfo()?.enable == true

    fun isWalletSupported(): Boolean = ConfigDao.isTopupPaxAllowed(getDb())
    // The in-trip page (BookDetailFragment, through BooksViewModel).

    /** The vehicle type draws the route line on the map (and keeps it redrawn as the driver moves). */
    fun isShowNavigationLine(type: String?): Boolean = DriverDao.hasTypeFlag(getDb(), type, "showNavigationLineOnMap")

    /** How often the super-helper guide has been shown to this driver. */
    fun getGuideHelperCount(): Int = prefs.getInt(userKey("GuideHelperCount"), 0)

    fun setGuideHelperCount(count: Int) {
        // Overwrites the count instead of adding to it, so a caller counting showings reads
        // getGuideHelperCount and writes the next value.
        prefs.edit().putInt(userKey("GuideHelperCount"), count).apply()
    }

    /** The card the driver last chose (setSelectedCardId); null when none. */
    fun getSelectedCardId(): String? = prefs.getString("selectedCardId" + UserDao.INSTANCE.getUserId(getDb()), null)
}
