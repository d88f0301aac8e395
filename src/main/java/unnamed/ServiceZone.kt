package unnamed

import java.io.Serializable

/** A zone the driver serves. */
class ServiceZone : Serializable
