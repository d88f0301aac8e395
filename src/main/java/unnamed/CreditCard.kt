package unnamed

import java.io.Serializable

/**
 * A way to pay for a top-up: a saved card of the card gateway, or (type [WALLET]) an e-wallet
 * gateway the fleet offers in the driver app, whose label is the gateway's name.
 */
class CreditCard : Serializable {
    var _id: String? = null
    var localToken: String? = null
    var crossToken: String? = null
    var cardMask: String? = null
    var cardType: String? = null
    var gateway: String? = null
    var parameter: String? = null
    var logo: String? = null
    var type: Int = 0
    /** One of a wallet gateway's own methods, shown with its [logo]. */
    var isSupportMethod: Boolean = false

    companion object {
        const val WALLET = 6

        fun wallet(payment: PaymentCard) = walletOf(payment.gateway)

        fun gCash() = walletOf("GCash")

        fun molPay() = walletOf("MOLPay")

        fun molPayMethod(payment: PaymentCard, method: SupportedMethod) = walletOf(payment.gateway).apply {
            _id = "${payment.gateway}.${method.name}"
            cardMask = method.name
            parameter = method.name
            logo = method.logo
            isSupportMethod = true
        }

        private fun walletOf(gateway: String?) = CreditCard().apply {
            _id = gateway
            type = WALLET
            this.gateway = gateway
            cardType = gateway
            cardMask = gateway
        }
    }
}
