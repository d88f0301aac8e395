package unnamed

/** Reply of the socket event "updateBDestination": returnCode 1 when the new destination is taken. */
class UpdateDestinationResponse {
    var returnCode: Int = 0
}
