package unnamed

/** Posted when the server ended the driver's session: the app starts again from the launcher. */
class LauncherEvent
