package unnamed

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/** Formats and rounds money amounts. */
object CurrencyFormatter {

    /** The currency [currencyISO] with its symbol ("$" for USD); an unknown or missing code is its own symbol. */
    fun getCurrency(currencyISO: String?): unnamed.Currency {
        val code = currencyISO?.trim().orEmpty()
        val symbol = try {
            Currency.getInstance(code.uppercase(Locale.US)).symbol
        } catch (e: IllegalArgumentException) {
            code
        }
        return unnamed.Currency(symbol, code)
    }

    /**
     * [value] as money in the currency [currencyISO] (e.g. "USD" gives "$5.00" in an English
     * locale), with the currency's usual number of decimals. An unknown or missing code gives the
     * amount with two decimals, after the code when there is one.
     */
    fun format(currencyISO: String?, value: Double): String {
        val code = currencyISO?.trim().orEmpty()
        val currency = if (code.isEmpty()) null else try {
            Currency.getInstance(code.uppercase(Locale.US))
        } catch (e: IllegalArgumentException) {
            null
        }
        if (currency == null) {
            val number = NumberFormat.getNumberInstance(Locale.getDefault())
            number.minimumFractionDigits = 2
            number.maximumFractionDigits = 2
            val amount = number.format(value)
            return if (code.isEmpty()) amount else "$code $amount"
        }
        val money = NumberFormat.getCurrencyInstance(Locale.getDefault())
        money.currency = currency
        val digits = currency.defaultFractionDigits.coerceAtLeast(0)
        money.minimumFractionDigits = digits
        money.maximumFractionDigits = digits
        return money.format(value)
    }

    /** [value] rounded to [digits] decimals by [mode] (half up without one), e.g. round(2.345, 2) is 2.35. */
    @JvmOverloads
    fun round(value: Double, digits: Int, mode: String? = null): Double = roundWithMode(value, digits, mode)

    /**
     * [value] rounded to [digits] decimals by [mode]: "roundUp"/"up"/"ceil" round up,
     * "roundDown"/"down"/"floor" round down, "halfEven" rounds half to even, "halfDown" half
     * down; null or any other name rounds half up.
     */
    fun roundWithMode(value: Double, digits: Int, mode: String?): Double {
        if (value.isNaN() || value.isInfinite()) return value
        return BigDecimal.valueOf(value).setScale(digits.coerceAtLeast(0), roundingModeOf(mode)).toDouble()
    }

    private fun roundingModeOf(mode: String?): RoundingMode {
        val name = mode?.lowercase(Locale.US)?.filter { it.isLetter() } ?: return RoundingMode.HALF_UP
        return when (name) {
            "roundup", "up", "ceil", "ceiling" -> RoundingMode.CEILING
            "rounddown", "down", "floor" -> RoundingMode.FLOOR
            "halfeven", "roundhalfeven" -> RoundingMode.HALF_EVEN
            "halfdown", "roundhalfdown" -> RoundingMode.HALF_DOWN
            else -> RoundingMode.HALF_UP
        }
    }

    /** [value] with the device's digit grouping and at most two decimals, e.g. "1,234.5". */
    @JvmStatic
    fun formatNumber(value: Double): String = java.text.NumberFormat.getNumberInstance().apply { maximumFractionDigits = 2 }.format(value)
}
