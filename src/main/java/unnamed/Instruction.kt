package unnamed

import java.io.Serializable

/** The request's instructions for the driver: a text and the URLs of attached pictures. */
class Instruction : Serializable {
    var content: String? = null
    var images: ArrayList<String>? = null
}
