package unnamed

/** Reply of the socket event "getFleetInfo"; LauncherViewModel reads its return code. */
class FleetInfoResponse {
    var returnCode: Int = 0
}
