package unnamed

/** Posted when the home screen is to come up. */
class ShowMainEvent
