package unnamed

import java.io.Serializable

/** The fleet's cash wallet (cash_wallet_setting): the More page shows the wallet entry when enabled. */
class BankInfo : Serializable {
    var enable: Boolean? = null
}
