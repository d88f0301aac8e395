package unnamed

import java.io.Serializable

/** The delivery part of a booking (merchant, recipients, packages). */
class DeliveryInfo : Serializable
