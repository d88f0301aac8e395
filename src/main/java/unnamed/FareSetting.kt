package unnamed

import java.io.Serializable

/** The fleet's fare switches (the FleetSetting row). */
class FareSetting : Serializable {
    var fleetId: String? = null
    var vehicleType: Int? = null
    var fareFlat: Int? = null
    var fleetFare: Int? = null
    var fleetInfo: Int? = null
    var fareLocation: Int? = null
    var fareNormal: Int? = null
}
