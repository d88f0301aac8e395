package unnamed

import java.io.Serializable

/** Settings of the driver app itself: the current version's name and its release notes. */
class AppSettings : Serializable {
    var versionName: String? = null
    var versionInfo: String? = null
}
