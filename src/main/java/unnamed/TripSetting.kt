package unnamed

import java.io.Serializable

/** The driver's intercity trip preferences. */
class TripSetting : Serializable
