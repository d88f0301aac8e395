package unnamed

/** Posted when the driver's data was read again from the server. */
class DriverRefreshEvent
