package unnamed

import java.io.Serializable

/** The credit wallet: its balance, and the least and most a top-up may bring. */
data class CreditWalletBalance(
    val creditWallet: BonusValue? = null,
    val minimum: BonusValue? = null,
    val maximum: BonusValue? = null
) : Serializable
