package unnamed

/** Posted on a change of the socket connection; [action] "reconnect" when it came back. */
class ReconnectEvent(val action: String)
