package unnamed

/** Posted when the offer of booking [bookId] is to leave the screen (a newer one replaces it). */
class BookDismissEvent(val bookId: String)
