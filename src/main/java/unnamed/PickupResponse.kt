package unnamed

/**
 * Reply of the socket event "pickup".
 * No caller reads a field of it yet, so it declares none.
 */
class PickupResponse
