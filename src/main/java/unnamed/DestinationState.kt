package unnamed

/** The in-trip page's name for the "getFleetInfo" reply that tells whether the driver may change the destination. */
typealias DestinationState = FleetInfoResponse
