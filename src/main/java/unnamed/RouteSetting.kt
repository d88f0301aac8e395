package unnamed

import java.io.Serializable

/** Settings of an intercity route. */
class RouteSetting : Serializable
