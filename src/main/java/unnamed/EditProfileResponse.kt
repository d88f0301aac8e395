package unnamed

/**
 * Reply of the socket event "editProfile".
 * No caller reads a field of it yet, so it declares none.
 */
class EditProfileResponse
