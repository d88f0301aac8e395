package unnamed

/** Reply of the cash wallet's transaction-history report: one page of its transactions. */
data class TransactionsResponse(val list: List<TransactionHistory>? = null) {

    /** A cash wallet transaction; type is its kind ("netEarning", "payout", "bankAccount", ...). */
    data class TransactionHistory(
        val type: String? = null,
        val reason: String? = null,
        val dateAndTime: String? = null,
        val bookingId: String? = null,
        val amount: Double = 0.0,
        val currency: String? = null
    )
}
