package unnamed

/** The local store: the driver's account, settings, bookings, trips and receipts on the device. */
interface PersistentStore {
    fun setStatusReview(status: String)
    fun getContactInfo(): ContactInfo?
    fun setAvailable(enabled: Boolean)
    fun getDriverCode(): String?
    fun getBookings(): List<Booking>?
    fun setBookingStatus(bookId: String, status: Int?, state: Int)
    fun clearUser()
    fun saveReceipt(receipt: BookingFare)
    fun setDriverSettings(enabled: Boolean, firstValue: String?, secondValue: String?)
    fun setIncomingRequest(enabled: Boolean, minutes: Int)
    fun getSelectedTimeout(): Int
    fun removeTrip(tripId: String)
    fun saveTrip(trip: IntercityTrip)
    fun isAutoAccept(): Boolean
    fun getStatusCode(): String?
    fun getTripsByStatus(tripId: String, status: IntercityTrip.Status): List<Booking>?
    fun setBookingStateValue(bookId: String, state: Int)
    fun isTripUpdated(tripId: String, state: Int): Boolean
    fun getDriverStatusCode(): Int
    fun setRvsEnabled(enabled: Boolean)
    fun saveBookingItem(book: Booking)
    fun getBookingVersion(): Int
    fun getTripItem(id: String): IntercityTrip?
    fun setDriverStatus(status: Int)
    fun getServerUrl(): String?
    fun removeBooking(bookId: String)
    fun isDriverOnline(): Boolean
    fun saveChatMessage(model: ChatMessage, bookId: String)
    fun getBooking(bookId: String?): Booking?
    fun getLastTripId(): Int
    fun getTripsCount(): Int
    fun getTripStatusText(): String?
    fun updateTrip(it: IntercityTrip)
    fun isVehicleTypeEnabled(type: String?): Boolean
    fun setQueueInfo(queueInfo: QueueInfo?)
    fun isFeatureEnabled(): Boolean
    fun addBooking(book: Booking): Boolean
    fun setBookingNote(bookId: String, note: String)
}
