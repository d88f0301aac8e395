package unnamed

/** Reply of the socket event "pickup": returnCode 1 when the passenger is on board. */
class PickupResponse {
    var returnCode: Int = 0
}
