package unnamed

/** Reply of "leaveQueue": returnCode 1 left the queue. */
class LeaveQueueResponse {
    var returnCode: Int = 0
}
