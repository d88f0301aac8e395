package unnamed

import java.io.Serializable

/** Posted (and put in intents as "event") with a booking whose state changed. */
class BookUpdateEvent(val book: Booking) : Serializable
