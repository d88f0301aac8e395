package unnamed

/**
 * Reply of "noShowCountDown" and "arrive_booking": code 1 accepted, 2 refused; onShift false
 * means the driver was taken off shift.
 */
class NoShowResponse {
    var returnCode: Int = 0
    var onShift: Boolean? = null
    /** With an arrival: the seconds the driver waits before a no-show may be reported. */
    var durationCountdownNoshow: Int? = null
}
