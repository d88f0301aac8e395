package unnamed

import java.io.Serializable

/** Reply of get_wallet_info: the driver's credit and cash wallets. */
data class WalletBalanceResponse(val returnCode: Int = 0, val response: Response? = null) : Serializable {

    data class Response(val creditWallet: CreditWalletBalance? = null, val cashWallet: Wallets? = null) :
        Serializable
}
