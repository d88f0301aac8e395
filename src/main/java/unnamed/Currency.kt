/*
 * Holds a serializable currency symbol, ISO code and numeric value, each optional.
 */
package unnamed

import java.io.Serializable

data class Currency(
    var symbol: String? = null,
    var iso: String? = null,
    var value: Double? = null
) : Serializable
