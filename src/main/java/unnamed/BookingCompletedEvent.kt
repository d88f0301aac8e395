package unnamed

/** Posted when a booking was completed or dropped, so the lists and the home screen refresh. */
class BookingCompletedEvent
