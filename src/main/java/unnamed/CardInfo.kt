package unnamed

import java.io.Serializable

/** What the add-card screen is opened with: the kind of card ([type]) and the gateway to add it on. */
class CardInfo : Serializable {
    var type: Int = 0
    var gateway: PaymentConfig? = null
}
