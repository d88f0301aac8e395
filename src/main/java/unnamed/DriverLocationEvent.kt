package unnamed

/**
 * Posted on the bus when a booking's shared passenger location changes; the in-trip page of
 * [bookId] then moves or removes the passenger's dot (the location itself is read from the booking).
 */
class DriverLocationEvent(val bookId: String?)
