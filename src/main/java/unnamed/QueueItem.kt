package unnamed

/**
 * One queue of the "getListQueue" reply list.
 * No caller reads a field of it yet, so it declares none.
 */
class QueueItem
