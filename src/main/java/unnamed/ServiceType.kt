package unnamed

import java.io.Serializable

/** A service type offered by the fleet, kept per user as JSON in the preferences. */
class ServiceType : Serializable
