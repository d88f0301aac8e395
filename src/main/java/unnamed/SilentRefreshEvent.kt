package unnamed

/** Posted when a job was finished: the confirmed trips are loaded again from the local store. */
class SilentRefreshEvent
