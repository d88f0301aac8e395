package unnamed

import java.io.Serializable

/** Put in the home screen's intent when the driver's profile must be completed: the page opens. */
class IncompleteProfileEvent : Serializable
