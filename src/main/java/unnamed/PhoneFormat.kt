package unnamed

import java.io.Serializable

/**
 * A phone number as its country ISO code, the local number, the full international number, and
 * the dialling code shown beside it (for example "+1").
 */
class PhoneFormat(
    var country: String? = null,
    var number: String? = null,
    var full: String? = null,
    var countryCode: String? = null
) : Serializable
