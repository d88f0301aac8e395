package unnamed

/** One queue of the "getListQueue" reply list: the queue the map page offers the driver (its name, when the server gives one). */
class QueueItem {
    var queueId: String? = null
    var name: String? = null
}
