package unnamed

/** Posted when the driver's place in the queue changed; its notification offers to continue. */
class QueueUpdateEvent
