package unnamed

/** Posted when the driver's trips were synced again. */
class TripsSyncEvent
