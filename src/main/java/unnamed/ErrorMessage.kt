package unnamed

import java.io.Serializable

/** A server message identified by its key (id), with its text for the driver's language. */
class ErrorMessage : Serializable {
    var id: String? = null
    var message: String? = null
}
