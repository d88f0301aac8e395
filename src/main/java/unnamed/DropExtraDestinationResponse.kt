package unnamed

/**
 * Reply of the socket event "dropExtraDestination".
 * No caller reads a field of it yet, so it declares none.
 */
class DropExtraDestinationResponse
