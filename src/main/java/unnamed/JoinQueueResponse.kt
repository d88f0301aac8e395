package unnamed

/**
 * Reply of "joinQueue": returnCode 1 joined, with the queue, the driver's position in it and the
 * queue's info.
 */
class JoinQueueResponse {
    var returnCode: Int = 0
    var queueId: String? = null
    var position: Int? = null
    var queueInfo: QueueInfo? = null
}
