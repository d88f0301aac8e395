package unnamed

import java.io.Serializable

/** The referral report's query: the driver, the range, the page and the currency. */
class ReferralReportParams(
    val fleetId: String?,
    val userId: String?,
    val fromDate: String,
    val toDate: String,
    val from: Int,
    val size: Int,
    val currencyISO: String
) : Serializable {

    /** The request body of getReferralReport. */
    fun toBody(): HashMap<String, Any> = hashMapOf(
        "fleetId" to (fleetId ?: ""), "userId" to (userId ?: ""), "fromDate" to fromDate,
        "toDate" to toDate, "from" to from, "size" to size, "currencyISO" to currencyISO
    )
}
