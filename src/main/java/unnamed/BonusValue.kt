package unnamed

import java.io.Serializable

/** An amount in a currency, as the wallet replies carry it (balance, minimum, maximum). */
data class BonusValue(val currencyISO: String? = null, val value: Double = 0.0) : Serializable
