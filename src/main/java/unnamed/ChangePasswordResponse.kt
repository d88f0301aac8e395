package unnamed

/**
 * Reply of the socket event "changePassword".
 * No caller reads a field of it yet, so it declares none.
 */
class ChangePasswordResponse
