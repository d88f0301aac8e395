package unnamed

import java.io.Serializable

/** One of the driver's emergency (SOS) contacts. */
class EmergencyContact(
    var _id: String = "",
    var name: String? = null,
    var phone: PhoneFormat? = null,
    var autoAlert: Boolean = false
) : Serializable
