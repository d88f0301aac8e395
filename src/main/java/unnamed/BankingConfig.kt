package unnamed

import java.io.Serializable

/** The fleet's banking information page (banking_setting): the More page shows its entry when enabled. */
class BankingConfig : Serializable {
    var enable: Boolean = false
}
