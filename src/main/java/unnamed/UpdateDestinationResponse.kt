package unnamed

/**
 * Reply of the socket event "updateBDestination".
 * No caller reads a field of it yet, so it declares none.
 */
class UpdateDestinationResponse
