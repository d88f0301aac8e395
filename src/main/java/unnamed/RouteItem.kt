package unnamed

/** One intercity route of /api/v3/intercity/routes. */
class RouteItem {
    var routeId: String? = null
    var routeNumber: Int = 0
    var fromZoneName: String? = null
    var toZoneName: String? = null
}
