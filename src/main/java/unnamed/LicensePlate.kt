package unnamed

/** One vehicle of the "getCars" reply list: the vehicle the driver may work with and its plate. */
class LicensePlate {
    var vehicleId: String? = null
    var plateNumber: String? = null
    var type: String? = null
    var vehicleNumber: String? = null
}
