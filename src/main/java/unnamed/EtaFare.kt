package unnamed

import java.io.Serializable

/**
 * The estimated fare of a request (request.estimate.fare), read by Gson with these JSON names.
 * Amounts missing from the payload stay 0.0.
 */
class EtaFare : Serializable {
    var etaFare: Double = 0.0
    var subTotal: Double = 0.0
    var tax: Double = 0.0
    var techFee: Double = 0.0
    var promoAmount: Double = 0.0
    var rushHourFee: Double = 0.0
    var addOnPrice: Double = 0.0
    var itemValue: Double = 0.0
    var totalOrder: Double = 0.0
    var totalWithoutPromo: Double? = null
    var typeRate: Int? = null
    var shortTrip: Boolean = false
    var remainingAmount: Double = 0.0
    var grossEarning: Double? = null
}
