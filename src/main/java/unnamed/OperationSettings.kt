package unnamed

import java.io.Serializable

/**
 * The driver's operation state from the server (the Operation row). incomingJobs is not stored
 * in the database: the store keeps it in the preferences.
 */
class OperationSettings : Serializable {
    var timeZone: String? = null
    var status: Int = 0
    var liked: Int = 0
    var disliked: Int = 0
    var rating: String? = null
    var evpNumber: String? = null
    var evpExpiryDate: String? = null
    var marketplace: Boolean? = null
    var incomingJobs: Boolean? = null
}
