package unnamed

import java.io.Serializable

/** A server's details returned for a fleet code: its name, image and web addresses, and the newest app version. */
class ServerResponse : Serializable {
    var returnCode: Int = 0
    var fleetId: String? = null
    var globalZones: List<Any>? = null
    var name: String? = null
    var image: String? = null
    var signUp: String? = null
    var signUpNew: String? = null
    var signUpCompleted: String? = null
    var menuApi: String? = null
    var report: String? = null
    var location: String? = null
    /** The newest driver app's version and release notes, held against this app's own. */
    var drvApp: AppSettings? = null
}
