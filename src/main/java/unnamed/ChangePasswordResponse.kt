package unnamed

/**
 * Reply of the socket event "changePassword": returnCode 200 when the server took the new
 * password.
 */
class ChangePasswordResponse {
    var returnCode: Int = 0
}
