package unnamed

/** Posted when the server asks the app to sync its data again. */
class SyncEvent
