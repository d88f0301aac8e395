package unnamed

import java.io.Serializable

/** An additional service (extra) added to a booking or receipt. */
class ServiceItem : Serializable
