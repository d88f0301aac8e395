package unnamed

import java.io.Serializable

/** Settings of an intercity route: its distance and the price of a seat in each currency. */
class RouteSetting : Serializable {
    var distance: Double? = null
    var pricePerSeat: List<Price>? = null

    class Price : Serializable {
        var currencyISO: String? = null
        var value: Double = 0.0
    }
}
