package unnamed

import java.io.Serializable

/** A stored position fix; time is epoch milliseconds. */
class LocationInfo(
    var lat: Double = 0.0,
    var lng: Double = 0.0
) : Serializable {
    var provider: String? = null
    var accuracy: Double? = null
    var altitude: Double? = null
    var time: Long = 0L
}
