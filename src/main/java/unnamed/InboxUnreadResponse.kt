package unnamed

/** Reply of /api/v1/report/inbox-notification: the number of unread inbox messages. */
class InboxUnreadResponse {
    var unread: Int = 0
}
