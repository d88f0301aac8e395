package unnamed

/** Reply of the socket event "setVehicle": returnCode 200 when the vehicle is now the driver's. */
class SetVehicleResponse {
    var returnCode: Int = 0
}
