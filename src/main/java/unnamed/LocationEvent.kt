package unnamed

/** Posted on the bus about the device location; "location" with -1 reports a mocked fix. */
data class LocationEvent(val type: String, val status: Int)
