package unnamed

/** The screen showing a scheduled trip is to close (posted on the bus). */
class FinishEvent

/** The intercity trip [tripId] was started on the server. */
class TripStartedEvent(val tripId: String)

/** The driver's intercity trips changed (one was taken or started): lists of them reload. */
class TripChangedEvent
