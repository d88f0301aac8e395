package unnamed

/** Posted when the driver's status (available or booked off) changed; the home screen reads it again. */
class BookStatusEvent
