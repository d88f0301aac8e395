package unnamed

import java.io.Serializable

/** How the app gets the driver's location (the User table's locationMode; 13 by default). */
class LocationSettings(var locationMode: Int = 13) : Serializable
