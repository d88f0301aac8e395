package unnamed

/** Posted when a chat message about a booking arrived: the chat loads its messages again. */
class MessageEvent
