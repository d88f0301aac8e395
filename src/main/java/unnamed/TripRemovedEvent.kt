package unnamed

/** Posted when a trip left the driver's list. */
class TripRemovedEvent
