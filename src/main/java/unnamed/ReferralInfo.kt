package unnamed

import java.io.Serializable

/**
 * The driver's referral code, and whether it was edited (confirmed) already; also the reply of
 * POST {server}/api/v3/referral/edited_code.
 */
class ReferralInfo(
    var code: String? = null,
    var edited: Boolean? = false
) : Serializable
