package unnamed

/** Posted when the driver's trips changed on the server (with the booking, when one is known): the Trips page loads them again. */
class TripsRefreshEvent(val book: Booking? = null)
