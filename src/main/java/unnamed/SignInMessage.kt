package unnamed

import java.io.Serializable

/**
 * What the sign-in screen is opened with (SignInActivity.createIntent puts it under "msg"): a
 * message to show the driver, for example why the last session ended. Null shows nothing.
 */
class SignInMessage(val message: String? = null) : Serializable
