package unnamed

/** A message an event page posts through its "JSBridge": the action and, to share, the link. */
class EventMessage {
    var action: String? = null
    var shareUrl: String? = null
}
