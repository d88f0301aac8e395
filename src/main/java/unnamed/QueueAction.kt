package unnamed

import java.io.Serializable

/** The driver's answer to the queue notification, put in the home screen's intent: 0 open the queue, 1 continue in it. */
class QueueAction(val action: Int) : Serializable
