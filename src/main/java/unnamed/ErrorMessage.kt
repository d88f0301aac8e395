package unnamed

import java.io.Serializable

/** A server message identified by its key (id), with its text for the driver's language. */
class ErrorMessage : Serializable {
    var id: String? = null
    var message: String? = null
    /** "warning_toast" or "success_toast" for a short message, else a dialog. */
    var type: String? = null
    /** Where the dialog stands: "center", "bottom" or "full". */
    var position: String? = null
}
