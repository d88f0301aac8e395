package unnamed

import java.io.Serializable

/** A route with its path, as stored for an intercity trip. */
class RouteInfo : Serializable
