package unnamed

/** Posted when a booking's screen is to switch to booking [bookId] (null keeps the one shown). */
class BookingEvent(val bookId: String?)
