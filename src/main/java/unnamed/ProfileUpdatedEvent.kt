package unnamed

/** Posted when the driver's profile changed; the home screen's pages read it again. */
class ProfileUpdatedEvent
