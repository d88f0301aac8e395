package unnamed

/** The group screen is to show the offer of booking [bookId] (posted by DispatchGroupActivity for each id it is given). */
class DispatchRequestEvent(val bookId: String)
