package unnamed

import java.io.Serializable

/** A booking changed (a new status, a message for the driver in book.msg): posted on the bus. */
class BookUpdateEvent(val book: Booking) : Serializable
