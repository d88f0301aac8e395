package unnamed

/** Reply of the socket event "createCreditToken": 200 with the card saved from the token ([response]). */
class CreditTokenResponse {
    var returnCode: Int = 0
    var response: CreditCard? = null
    var message: String? = null
}
