package unnamed

/** Posted with the number of inbox messages left after a change (the badge of the inbox). */
class DeletedCountEvent(val count: Int)
