package unnamed

import java.io.Serializable

/**
 * A traveller on a stop or on a street-sharing ride. totalFare is the passenger's own fare on a
 * shared ride, filled from the street-sharing estimate.
 */
class Passenger : Serializable {
    var fullName: String? = null
    var phone: String? = null
    var avatar: String? = null
    var totalFare: Double? = null
}
