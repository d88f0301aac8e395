package unnamed

import java.io.Serializable

/** The cash wallet with what may be taken out of it: to the bank or to the credit wallet. */
data class Wallets(
    val cashWallet: CashWalletInfo? = null,
    val bankTransfer: BankTransferSettings? = null,
    val creditTransfer: CreditTransferSettings? = null
) : Serializable {

    data class CashWalletInfo(
        val currencyISO: String? = null,
        val currentBalance: Double = 0.0,
        val availableBalance: Double? = null
    ) : Serializable

    data class BankTransferSettings(val enableWithdrawToBank: Boolean? = null, val minimum: BonusValue? = null) :
        Serializable

    data class CreditTransferSettings(val enableWithdrawToCredit: Boolean? = null, val minimum: BonusValue? = null) :
        Serializable
}
