package unnamed

import java.io.Serializable

/** Currency settings of a fleet; holds the rounding rule that BookingFare.getTotal applies. */
class CurrencySettings private constructor() {

    /**
     * How a total is rounded: to [digits] decimals, by [mode] (a name that
     * CurrencyFormatter.roundWithMode reads; null rounds half up).
     */
    class RoundingOptions(
        var digits: Int = 2,
        var mode: String? = null
    ) : Serializable
}
