package unnamed

import java.io.Serializable

/** The server put the driver in a queue ([queueInfo], at [position]); [showToast] while the app is in front. */
class ForceEnterEvent : Serializable {
    var returnCode: Int = 0
    var queueInfo: QueueInfo? = null
    var position: String? = null
    var showToast: Boolean = false
}
