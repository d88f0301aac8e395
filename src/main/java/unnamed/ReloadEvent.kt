package unnamed

/** Posted when the confirmed trips are to be loaded again from the local store. */
class ReloadEvent
