package unnamed

/** Reply of the socket event "dropExtraDestination": code 1 when the extra stop is dropped off. */
class DropExtraDestinationResponse {
    var code: Int = 0
}
