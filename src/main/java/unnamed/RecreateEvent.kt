package unnamed

/** Posted when the screens must be built again (e.g. after a change of language). */
class RecreateEvent
