package unnamed

import java.io.Serializable

/** The signed-in driver's account and profile, as kept in the single-row User table. */
class ContactInfo : Serializable {
    var userId: String? = null
    var userName: String? = null
    var password: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var gender: Int? = null
    var avatar: String? = null
    var email: String? = null
    var phoneFormat: PhoneFormat? = null
    var deviceToken: String? = null
    var fleetId: String? = null
    var imei: String? = null
    var statusReview: String? = null
    var isActive: Boolean? = null
    var isComplete: Boolean? = null
    var driverInfo: DriverProfile? = null
    var voipAccount: VoipAccount? = null

    /** The driver's VoIP (in-app calling) account, kept as JSON. */
    class VoipAccount : Serializable
}
