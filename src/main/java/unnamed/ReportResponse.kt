package unnamed

/**
 * Reply of POST {report}/api/v1/report/list-tickets-by-driver: one page of the driver's tickets
 * for the dates, type and currency asked, with the totals over all of them.
 */
class ReportResponse {
    var returnCode: Int = 0
    var response: Report? = null

    class Report {
        var ticket: ArrayList<ReportBooking>? = null
        var total: FareTotals? = null
    }
}

/** One ticket (finished booking) of the booking report, its amounts in currencyISO. */
class ReportBooking {
    var bookId: String? = null
    var completedTime: String? = null
    var currencyISO: String? = null
    var transactionStatus: String? = null
    var canceller: String? = null
    var promoCustomerType: String? = null
    var fare = 0.0
    var partnerCommission = 0.0
    var promoAmount = 0.0
    var total = 0.0
    var subTotal = 0.0
    var heavyTraffic = 0.0
    var airportSurcharge = 0.0
    var meetDriverFee = 0.0
    var tollFee = 0.0
    var techFee = 0.0
    var tax = 0.0
    var tip = 0.0
    var tipAfterCompleted = 0.0
    var fleetServiceFee = 0.0
    var transactionFee = 0.0
    var driverDeduction = 0.0
    var netEarning = 0.0
    var ridePayment = 0.0
    var grossEarning = 0.0
    var shortTrip = false
}

/** The sums of the booking report, and which fee columns the fleet uses. */
class FareTotals {
    var totalReceipts = 0
    var fare = 0.0
    var partnerCommission = 0.0
    var promoAmount = 0.0
    var total = 0.0
    var subTotal = 0.0
    var tipAfterCompleted = 0.0
    var netEarning = 0.0
    var grossEarning = 0.0
    var ridePayment = 0.0
    var transactionFee = 0.0
    var driverDeduction = 0.0
    var techFee = 0.0
    var tax = 0.0
    var airportSurcharge = 0.0
    var meetDriverFee = 0.0
    var tip = 0.0
    var tollFee = 0.0
    var fleetServiceFee = 0.0
    /** The driver's total earnings and his commission from the service fees (the fare report's second version shows them). */
    var totalEarning = 0.0
    var driverCommissionFromServiceFee = 0.0
    var techFeeActive: Boolean? = false
    var taxActive: Boolean? = false
    var airportActive: Boolean? = false
    var meetDriverActive: Boolean? = false
    var tipActive: Boolean? = false
    var tollFeeActive: Boolean? = false
    var serviceActive: Boolean? = false
}
