package unnamed

/** Reply of the socket event "addSignature": returnCode 200 when the server kept the signature. */
class SignatureResponse {
    var returnCode: Int = 0
}
