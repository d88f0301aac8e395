package unnamed

import org.json.JSONObject

/** Bodies of the report server's list requests. */
object QueryBuilder {

    /** One page of [driverId]'s receipts of [type] (transport, delivery, intercity) in fleet [fleetId], from offset [from]. */
    fun receiptQueries(from: Int, driverId: String, fleetId: String?, size: Int, type: String?): HashMap<String, Any> {
        val queries = HashMap<String, Any>()
        queries["from"] = from
        queries["size"] = size
        queries["driverId"] = driverId
        queries["fleetId"] = fleetId ?: ""
        queries["type"] = type ?: ""
        return queries
    }

    /**
     * One page of the booking report of [driverId] in fleet [fleetId]: the tickets completed from
     * [startDate] to [endDate] of payment type [type] (0 all) in [currency], from offset [from].
     */
    fun reportDetailQueries(fleetId: String?, driverId: String, startDate: String, endDate: String,
                            type: Int, from: Int, size: Int, currency: String): HashMap<String, Any> {
        val queries = HashMap<String, Any>()
        queries["fleetId"] = fleetId ?: ""
        queries["driverId"] = driverId
        queries["startDate"] = startDate
        queries["endDate"] = endDate
        queries["type"] = type
        queries["from"] = from
        queries["size"] = size
        queries["currency"] = currency
        return queries
    }

    /** The "sendMailApp" body that mails the booking report of the dates, [type] and [currency] to [email]. */
    fun sendMailReportBody(email: String, startDate: String, endDate: String, type: Int, currency: String): JSONObject =
        JSONObject().put("email", email).put("startDate", startDate).put("endDate", endDate)
            .put("type", type).put("currency", currency)

    /** The settlements of [driverId] in fleet [fleetId] paid in [currency]. */
    fun settlementHistoryQueries(fleetId: String?, driverId: String, currency: String): HashMap<String, Any> =
        hashMapOf("fleetId" to (fleetId ?: ""), "driverId" to driverId, "currencyISO" to currency)
}
