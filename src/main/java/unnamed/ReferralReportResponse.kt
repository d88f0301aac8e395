package unnamed

/**
 * Reply of POST {report}/api/v1/report/referral-earning: the driver's referral earnings in the
 * asked range and currency, one row per paid booking of a referred passenger, and their sum.
 */
class ReferralReportResponse {
    var total: Int = 0
    var totalEarning: Double = 0.0
    var currencyISO: String? = null
    var list: List<Row>? = null

    class Row {
        var bookId: String? = null
        var passengerName: String? = null
        var completedTime: String? = null
        var earning: Double = 0.0
    }
}
