package unnamed

/** Posted when the server finds the driver's profile incomplete. */
class ProfileIncompleteEvent
