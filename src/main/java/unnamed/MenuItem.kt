package unnamed

import java.io.Serializable

/** One item of a food, mart or parcel order as the menu service shows it: its name, count and price. */
class MenuItem : Serializable {
    var itemId: String? = null
    var name: String? = null
    var quantity: Int = 0
    var price: Price? = null

    /** An item with a name to show. */
    val validData: Boolean
        get() = !name.isNullOrEmpty()

    class Price : Serializable {
        var iso: String? = null
        var value: Double = 0.0
    }
}
