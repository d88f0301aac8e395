package unnamed

/**
 * Reply of "addWaypoint" (adding or removing a passenger of a shared ride): returnCode 1 is
 * success; response carries the new total fare, paymentResult the receipt when the ride ended.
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
    }
}
