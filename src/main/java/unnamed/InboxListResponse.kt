package unnamed

/** Reply of "get-inbox-app": one page of the driver's inbox. */
class InboxListResponse {
    var list: List<Notification2>? = null
}
