package unnamed

import java.io.Serializable

/** The vehicle the driver is working with: its type, id, plate, number and meter. */
class VehicleInfo : Serializable {
    var type: String? = null
    var vehicleId: String? = null
    var plateNumber: String? = null
    var vehicleNumber: String? = null
    var hwMeter: String? = null
}
