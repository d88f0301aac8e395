package unnamed

/**
 * Reply of the socket event "topupDriverBalance" (a card top-up): 200 when the card was charged,
 * 113 when the charge waits for the payment service's confirmation of [clientSecret], other codes
 * with the gateway's [message].
 */
class TopupDriverBalanceResponse {
    var returnCode: Int = 0
    var clientSecret: String? = null
    var message: String? = null
}
