package unnamed

import java.io.Serializable

/** The dispatch queue the driver is in, and the driver's place in it. */
class QueueInfo : Serializable {
    var queueId: String? = null
    var name: String? = null
    var position: String? = null
    var joined: Boolean = false
}
