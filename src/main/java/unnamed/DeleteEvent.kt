package unnamed

/** Posted when the inbox message last opened was deleted from its detail screen. */
class DeleteEvent
