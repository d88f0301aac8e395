package unnamed

/**
 * Posted when the driver's availability was switched outside the home screen's button; [isChecked]
 * tells whether the switch that was turned is now on.
 */
class SwitchStateEvent(val isChecked: Boolean = false)
