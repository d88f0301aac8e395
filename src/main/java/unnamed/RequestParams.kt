package unnamed

/** Bodies of the report server's requests that the home screen and the report screens share. */
object RequestParams {

    /**
     * The earnings of [driverId] in fleet [fleetId] completed from [startDate] to [endDate]
     * (yyyy-MM-dd HH:mm:ss) in [currencyISO]; with [statistics], also one entry per day of the week
     * that starts on [startDate].
     */
    fun reportSettlement(fleetId: String?, startDate: String, endDate: String, driverId: String,
                         currencyISO: String, statistics: Boolean): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params["fleetId"] = fleetId ?: ""
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["driverId"] = driverId
        params["currencyISO"] = currencyISO
        params["statistics"] = statistics
        return params
    }
}
