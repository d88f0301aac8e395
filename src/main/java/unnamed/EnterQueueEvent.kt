package unnamed

import java.io.Serializable

/**
 * A driver's answer to the queue-entry notification, put in the home screen's intent: [action] 0
 * no, 1 enter the queue [model], 2 show it.
 */
class EnterQueueEvent(val model: EnterQueue, val action: Int) : Serializable
