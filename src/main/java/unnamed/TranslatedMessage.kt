package unnamed

import java.io.Serializable

/**
 * The translation of a chat line: the text in the driver's language ([output]), the service that
 * made it, and whether the line was in that language already (nothing is shown then).
 */
class TranslatedMessage : Serializable {
    var output: String? = null
    var provider: String? = null
    var sameLanguage: Boolean? = null
}

/** Reply of the translation service for one chat line. */
class TranslationResult {
    var response: TranslatedMessage? = null
}
