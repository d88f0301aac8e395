package unnamed

/** Reply of /api/v1/report/driver-earning: the driver's earning of the day in currencyISO. */
class EarningResponse {
    var earning: Double = 0.0
    var currencyISO: String? = null
}
