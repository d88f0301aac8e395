package unnamed

/**
 * The driver's job status: posted on the bus (status 2 after a booking message that ends the call),
 * and the reply of POST {base}/api/v3/toggle-incoming-job (incomingJobs: whether offers come in).
 */
class DriverStatus {
    var status: Int = 0
    var incomingJobs: Boolean? = null
}
