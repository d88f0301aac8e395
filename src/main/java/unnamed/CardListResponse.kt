package unnamed

/**
 * Reply of the socket event "getListCard".
 * No caller reads a field of it yet, so it declares none.
 */
class CardListResponse
