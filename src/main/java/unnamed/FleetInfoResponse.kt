package unnamed

/**
 * Reply of the socket event "getFleetInfo" (for a fleet, vehicle type and corporate account);
 * LauncherViewModel reads its return code, the in-trip page whether the driver may change the
 * booking's destination (its edit mark).
 */
class FleetInfoResponse {
    var returnCode: Int = 0
    var isEditDestination: Boolean = false
}
