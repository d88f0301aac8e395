package unnamed

/** Posted when an inbox message arrives by push. */
class NewInboxEvent(val notification: Notification2)
