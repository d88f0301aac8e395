package unnamed

import java.io.Serializable

/** The card gateway a new card is added on: the gateway, its Stripe keys and the driver's zone. */
class PaymentConfig : Serializable {
    var gateway: PaymentCard? = null
    var stripe: StripeKeys? = null
    var zoneId: String? = null

    /** The Stripe publishable key: the test one when [test], else the live one. */
    fun getKey(test: Boolean): String? = if (test) stripe?.testPublicKey else stripe?.publicKey

    class StripeKeys : Serializable {
        var publicKey: String? = null
        var testPublicKey: String? = null
    }
}
