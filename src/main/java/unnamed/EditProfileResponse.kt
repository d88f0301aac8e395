package unnamed

/**
 * Reply of the socket event "editProfile": returnCode 200 when the profile was changed, with the
 * driver's profile as the server now holds it (its avatar URL).
 */
class EditProfileResponse {
    var returnCode: Int = 0
    var response: Profile? = null

    class Profile {
        var avatar: String? = null
    }
}
