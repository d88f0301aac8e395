package unnamed

/** Posted with the number of the driver's trips when a list was emptied or filled. */
class EmptyStateEvent(val count: Int)
