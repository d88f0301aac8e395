package unnamed

/** Posted when a marketplace or reservation job reached the driver (instead of an offer). */
class MarketplaceBookEvent(val booking: Booking)
