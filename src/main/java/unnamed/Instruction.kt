package unnamed

import java.io.Serializable

/** The request's instructions for the driver: a text and the URLs of attached pictures, or one chat picture. */
class Instruction : Serializable {
    var content: String? = null
    var images: ArrayList<String>? = null
    var urlChat: String? = null
}
