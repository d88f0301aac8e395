package unnamed

/** Reply of /api/v1/report/get-report-settlement: 200 with the driver's settlement of the period. */
class SettlementReport {
    var returnCode: Int = 0
    var response: Response? = null

    class Response {
        var totalEarning: Double? = null
        var currencyISO: String? = null
    }
}
