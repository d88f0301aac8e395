package unnamed

/** A wallet's new balance: which wallet ([walletType]), in which currency, and the amount. */
class WalletResponse : BaseResponse() {
    var walletType: String? = null
    var currencyISO: String? = null
    var amount: Double = 0.0
}
