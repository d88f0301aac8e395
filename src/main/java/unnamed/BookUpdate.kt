package unnamed

/**
 * Reply of the meter fare estimates (POST {base}/api/v3/payment/estimate_fare_meter and
 * {base}/api/v3/eta/eta_fare_street_hailing): returnCode 200 with the fare estimated so far (etaFare).
 */
class BookUpdate {
    var returnCode: Int = 0
    var response: Fare? = null

    class Fare {
        var etaFare: Double? = null
    }
}
