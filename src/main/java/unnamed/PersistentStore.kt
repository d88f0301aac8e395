/*
 * Declares the local store's contract for the driver's account, settings, bookings, intercity
 * trips, queue state and receipts. It defines calls only and no storage, so callers depend on
 * whichever implementation is supplied. Most getters return nullable values, and callers must
 * handle the case where nothing is stored.
 */
package unnamed

/** The local store: the driver's account, settings, bookings, trips and receipts on the device. */
interface PersistentStore {
    fun setStatus(status: String)
    /**
     * Both return null-capable values, so callers must cope with no driver data being saved.
     */
    fun getDriverInfo(): ContactInfo?
    fun setAvailable(enabled: Boolean)
    fun getName(): String?
    fun getBooks(): List<Booking>?
    fun setBookingStatus(bookId: String, status: Int?, state: Int)
    fun clearUser()
    fun recordReceipt(receipt: BookingFare)
    fun setDriverSettings(enabled: Boolean, firstValue: String?, secondValue: String?)
    fun setMode(enabled: Boolean, minutes: Int)
    fun getCount(): Int
    fun cancelTrip(tripId: String)
    fun saveTrip(trip: IntercityTrip)
    fun isEnabled(): Boolean
    fun getAccountId(): String?
    fun getTripBooks(tripId: String, status: IntercityTrip.Status): List<Booking>?
    fun updateBook(bookId: String, state: Int)
    fun hasTrip(tripId: String, state: Int): Boolean
    fun getStatus(): Int
    fun setRvsEnabled(enabled: Boolean)
    fun addBook(book: Booking)
    fun getBookingVersion(): Int
    fun getTripItem(id: String): IntercityTrip?
    fun setCount(status: Int)
    fun getServerUrl(): String?
    fun removeBook(bookId: String)
    fun isDriverOnline(): Boolean
    fun saveChatMessage(model: ChatMessage, bookId: String)
    /**
     * Takes a nullable id and may return null.
     */
    fun getBook(bookId: String?): Booking?
    fun getTotalCount(): Int
    fun getTripsCount(): Int
    fun getTitle(): String?
    fun updateTrip(it: IntercityTrip)
    fun isVehicleTypeEnabled(type: String?): Boolean
    fun setQueueInfo(queueInfo: QueueInfo?)
    fun setQueue(joined: Boolean, queueId: String?, position: String?)
    fun setQueueActive(joined: Boolean)
    fun isFareVisible(): Boolean
    fun shouldShowTotalWithoutPromo(): Boolean
    fun is24HourFormat(): Boolean
    /**
     * A property rather than a function, so implementations supply it as a getter.
     */
    val distanceUnit: String?
    fun isReadyState(): Boolean
    fun isBookValid(book: Booking): Boolean
    fun setBookingNote(bookId: String, note: String)
}
