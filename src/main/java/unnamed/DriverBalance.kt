package unnamed

/**
 * The driver's wallet check ("checkDriverBalance" reply, also carried by a booking as
 * driverBalance): the deposit needed, per currency, and the zone's currency.
 */
class DriverBalance {
    var driverDeposit: List<Currency>? = null
    var zoneCurrencyISO: String? = null
    /** True when the driver may go on (the check passed, or is turned off). */
    var code: Boolean? = null
}

/** The amount in the given currency (ISO code, case ignored), or null when there is none. */
fun List<Currency>.getFare(currencyISO: String?): Double? =
    firstOrNull { it.iso != null && it.iso.equals(currencyISO, ignoreCase = true) }?.value
