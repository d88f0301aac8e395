package unnamed

import java.io.Serializable

/** The driver's referral code, and whether the driver has edited (confirmed) it. */
class ReferralInfo(
    var referralCode: String? = null,
    var isEdited: Boolean = false
) : Serializable
