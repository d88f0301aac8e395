package unnamed

/** Reply of the intercity notification checks: whether requested or scheduled trips wait for the driver. */
class IntercityCheckResponse {
    var checkRequested: Boolean? = null
    var checkScheduled: Boolean? = null
    /** The routes with trips waiting, each with check true. */
    var notifications: List<RouteItem>? = null
}
