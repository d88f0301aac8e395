package unnamed

/** Reply of /api/v1/report/get-report-settlement: 200 with the driver's earnings of the period. */
class SettlementReport {
    var returnCode: Int = 0
    var response: ReportResponse2? = null
}
