package unnamed

import java.io.Serializable

/** The server took the driver out of the queue; [showToast] while the app is in front. */
class KickoutEvent : Serializable {
    var showToast: Boolean = false
}
