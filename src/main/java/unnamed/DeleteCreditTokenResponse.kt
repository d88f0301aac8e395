package unnamed

/** Reply of the socket event "deleteListCreditToken": 200 when the cards were removed. */
class DeleteCreditTokenResponse {
    var returnCode: Int = 0
}
