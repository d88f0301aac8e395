package unnamed

import java.io.Serializable

/**
 * Driver details from the profile: licence, company, banking address and identity document. The
 * zone list is not part of the stored row and is set separately.
 */
class DriverProfile(
    var bankAddress: String? = null,
    var driverType: String? = null,
    var driverLicenseNumber: String? = null,
    var company: Company? = null,
    var forceMeter: Boolean = false,
    var drvId: String? = null,
    var dateOfBirth: String? = null,
    var bankCity: String? = null,
    var bankState: String? = null,
    var bankZip: String? = null,
    var idType: String? = null,
    var idTypeLang: String? = null
) : Serializable {
    var zoneId: List<String>? = null
    var rating: Rating? = null

    /** The driver's rating: the sum of the [stars] given over [times] ratings. */
    class Rating : Serializable {
        var stars: Int = 0
        var times: Int = 0
    }
}
