package unnamed

import java.io.Serializable

/** The passenger's card on a booking; cardType picks the card icon (e.g. "Visa"). */
class CreditInfo : Serializable {
    var cardType: String? = null
}
