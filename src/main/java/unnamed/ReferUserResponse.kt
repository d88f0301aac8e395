package unnamed

/**
 * Reply of the socket event "refer_user".
 * No caller reads a field of it yet, so it declares none.
 */
class ReferUserResponse
