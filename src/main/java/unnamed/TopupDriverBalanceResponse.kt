package unnamed

/**
 * Reply of the socket event "topupDriverBalance".
 * No caller reads a field of it yet, so it declares none.
 */
class TopupDriverBalanceResponse
