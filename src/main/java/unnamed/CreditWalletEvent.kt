package unnamed

/** The credit wallet changed on the server (a top-up or a deduction), with the change's id. */
class CreditWalletEvent(val id: String?)
