package unnamed

/** A booking's end on the bus: [type] 2 cancelled by the customer, 3 cancelled too late, 4 removed. */
class BookEvent(val type: Int)
