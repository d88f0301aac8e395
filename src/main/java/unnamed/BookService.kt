package unnamed

/**
 * Booking.kt and AddServicesClickListener call a booking's services BookService; the rest of the
 * app (and Java callers of Booking.getServices()) call them ServiceItem. Both are the same class.
 */
typealias BookService = ServiceItem
