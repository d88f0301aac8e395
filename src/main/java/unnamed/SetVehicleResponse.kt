package unnamed

/**
 * Reply of the socket event "setVehicle".
 * No caller reads a field of it yet, so it declares none.
 */
class SetVehicleResponse
