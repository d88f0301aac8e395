package unnamed

/** Posted when the driver's availability was switched outside the home screen's button. */
class SwitchStateEvent
