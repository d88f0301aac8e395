package unnamed

import java.io.Serializable

/**
 * The driver's earnings over some dates (the "response" of get-report-settlement): the total, the
 * number of bookings and, when asked for by day, one entry per day from the first date on.
 */
class ReportResponse2 : Serializable {
    var totalEarning: Double = 0.0
    var totalBookings: Int = 0
    var currencyISO: String? = null
    var statistics: ArrayList<EarningStatistic>? = null
}

/** The earning of one day (date yyyy-MM-dd) of a [ReportResponse2]. */
class EarningStatistic : Serializable {
    var date: String? = null
    var totalEarning: Float = 0f
    var totalBookings: Int = 0
}

/** Reply of POST {report}/api/v1/report/get-settlement-history: the driver's settlements, newest first. */
class SettlementSummaryResponse {
    var returnCode: Int = 0
    var response: List<Settlement>? = null
}

/** One settlement: the earnings of the bookings completed up to settledDate, paid out at once. */
class Settlement {
    var settledDate: String? = null
    var totalEarning: Double = 0.0
    var totalBookings: Int = 0
    var currencyISO: String? = null
}
