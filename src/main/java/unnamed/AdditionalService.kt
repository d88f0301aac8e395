package unnamed

import java.io.Serializable

/** An additional service the fleet offers, by id and display name. */
class AdditionalService : Serializable {
    var id: String? = null
    var name: String? = null
}
