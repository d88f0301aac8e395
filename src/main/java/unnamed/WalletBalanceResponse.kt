package unnamed

import java.io.Serializable

/** Reply of get_wallet_info: the driver's credit and cash wallets, and the bank account that withdrawals go to. */
data class WalletBalanceResponse(val returnCode: Int = 0, val response: Response? = null) : Serializable {

    data class Response(
        val creditWallet: CreditWalletBalance? = null,
        val cashWallet: Wallets? = null,
        var bankAccount: BankAccount? = null
    ) : Serializable

    /** The driver's bank account as the server holds it; only a verified one takes withdrawals. */
    data class BankAccount(var isVerified: Boolean? = null, var accountName: String? = null, var bankNumber: String? = null) :
        Serializable
}
