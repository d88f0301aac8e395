package unnamed

/**
 * Reply of the socket event "noShow": returnCode 1 accepted, 2 refused (the driver may not report
 * it yet); onShift false means the driver was taken off shift.
 */
class NoShowResult {
    var returnCode: Int = 0
    var onShift: Boolean? = null
}
