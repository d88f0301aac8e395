package unnamed

/**
 * A server message ([phrase]) with its placeholders filled: {jobInfo}, {accountName},
 * {serviceFee}, {time} and {countryCode}; a placeholder without a value is left out.
 */
fun buildMessage(
    phrase: String?,
    jobInfo: String?,
    accountName: String?,
    serviceFee: String?,
    time: String?,
    countryCode: String?
): String {
    val values = mapOf(
        "{jobInfo}" to jobInfo, "{accountName}" to accountName, "{serviceFee}" to serviceFee,
        "{time}" to time, "{countryCode}" to countryCode
    )
    var message = phrase ?: ""
    for ((key, value) in values) message = message.replace(key, value ?: "")
    return message
}
