package unnamed

/**
 * Reply of the socket event "deleteListCreditToken".
 * No caller reads a field of it yet, so it declares none.
 */
class DeleteCreditTokenResponse
