package unnamed

/**
 * Reply of the socket event "createCreditToken".
 * No caller reads a field of it yet, so it declares none.
 */
class CreditTokenResponse
