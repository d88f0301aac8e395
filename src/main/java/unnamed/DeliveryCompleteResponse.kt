package unnamed

/**
 * Reply of the socket event "delivery_complete".
 * No caller reads a field of it yet, so it declares none.
 */
class DeliveryCompleteResponse
