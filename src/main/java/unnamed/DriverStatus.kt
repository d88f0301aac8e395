package unnamed

/** Posted with the driver's new status: 1 available, 2 booked off. */
class DriverStatus {
    var status: Int = 0
}
