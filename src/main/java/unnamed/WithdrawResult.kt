package unnamed

/** Reply of withdrawal_request; on a daily limit (489, 490) the response holds the limit. */
data class WithdrawResult(val returnCode: Int = 0, val response: Details? = null) {

    data class Details(val currencyISO: String? = null, val maxPerDay: Double? = null)
}
