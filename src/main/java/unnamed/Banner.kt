package unnamed

import java.io.Serializable

/** A banner ad of the fleet (/api/v3/setting/get_banner_ads), shown on the home screen or the others. */
class Banner : Serializable {
    var id: String? = null
    var imageUrl: String? = null
    /** Seconds the banner stays before the next one. */
    var duration: Int = 0
    var applyTo: ApplyTo? = null

    enum class ApplyTo { HOME, OTHER }
}
