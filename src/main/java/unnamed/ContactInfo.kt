package unnamed

import android.content.Context
import android.os.Build
import java.io.Serializable
import org.json.JSONObject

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
    var emailVerified: Boolean? = null

    /**
     * The socket login payload for this stored driver: the user id, user name and fleet id, then
     * the password when [usePassword], else the device token; the device id (imei), the phone when
     * one is stored, and the platform and app version of [context]. Absent values are left out.
     */
    fun getUserLogin(usePassword: Boolean, context: Context): JSONObject {
        val login = JSONObject()
        login.putOpt("userId", userId)
        login.putOpt("userName", userName)
        login.putOpt("fleetId", fleetId)
        if (usePassword) {
            login.putOpt("password", password)
        } else {
            login.putOpt("deviceToken", deviceToken)
        }
        login.putOpt("imei", imei)
        phoneFormat?.let {
            val phone = JSONObject()
            phone.putOpt("country", it.country)
            phone.putOpt("number", it.number)
            phone.putOpt("full", it.full)
            login.put("phone", phone)
        }
        login.put("platform", "android")
        login.put("osVersion", Build.VERSION.RELEASE ?: "")
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        login.putOpt("appVersion", version)
        return login
    }

    /**
     * The driver's VoIP (in-app calling) account, kept as JSON: the SIP user name and the domain
     * of the fleet's SIP server, whose address (sip:username@domain) the driver's calls come from.
     */
    class VoipAccount : Serializable {
        var username: String? = null
        var domain: String? = null
    }
}
