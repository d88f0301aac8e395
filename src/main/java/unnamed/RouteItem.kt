package unnamed

/** One intercity route of /api/v3/intercity/routes. */
class RouteItem : java.io.Serializable {
    var routeId: String? = null
    var routeNumber: Int = 0
    var fromZoneName: String? = null
    var toZoneName: String? = null
    /** Trips wait on the route (the intercity list's check). */
    var check: Boolean? = null

    /** One route is one routeId. */
    override fun equals(other: Any?) = other is RouteItem && routeId == other.routeId

    override fun hashCode() = routeId.hashCode()
}
