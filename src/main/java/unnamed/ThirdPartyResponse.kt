package unnamed

import java.io.Serializable

/**
 * Reply of topup_by_wallet: 200 with the e-wallet's page to finish the payment on ([Url3rd.url]),
 * a deep link into the e-wallet's app, or no page when it is done; 518 while the payment is pending.
 */
class ThirdPartyResponse {
    var returnCode: Int = 0
    var response: Url3rd? = null

    class Url3rd : Serializable {
        var url: String? = null
        var isDeeplink: Boolean = false
        var transactionId: String? = null
        var message: String? = null
    }
}
