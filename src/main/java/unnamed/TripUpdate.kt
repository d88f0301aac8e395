package unnamed

/** The payment result of a reply (the failed-payment dialog's listeners name it so). */
typealias PaymentResult = TripUpdate.PaymentResult

/**
 * Reply of "addWaypoint" (adding or removing a passenger of a shared ride) and of "complete":
 * returnCode 1 is success; response carries the new total fare, paymentResult the receipt when the
 * ride ended, or the balances when the server refused the booking's card payment.
 */
class TripUpdate {
    var returnCode: Int = 0
    var response: Fare? = null
    var paymentResult: PaymentResult? = null
    /** The shared ride as it stands after the change. */
    var streetSharing: StreetSharing? = null

    class Fare {
        var totalFare: Double? = null
    }

    class PaymentResult {
        var response: Payment? = null
    }

    class Payment {
        var ticket: BookingFare? = null
        /** A refused payment: the passenger's wallet balance and the driver's credit balance. */
        var paxBalance: Double? = null
        var driverBalance: Double? = null
        /** The server keeps the refused payment for a resend; false when it dropped it. */
        var cache: Boolean? = null
    }
}
