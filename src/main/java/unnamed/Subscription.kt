package unnamed

import java.io.Serializable

/** The fleet's subscription to the referral programme (FleetInfo.referralActive). */
class Subscription : Serializable {
    var isActive: Boolean? = null
    var isExpired: Boolean? = null
    /** A server time string; MainViewModel.isSubscriptionActive reads it with isExpired. */
    var expiryDate: String? = null
}
