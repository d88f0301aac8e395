package unnamed

/**
 * Reply of the socket event "addSignature".
 * No caller reads a field of it yet, so it declares none.
 */
class SignatureResponse
