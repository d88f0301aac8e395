package unnamed

import java.io.Serializable

/** The translation of a chat line. */
class TranslatedMessage(var translatedMessage: String? = null) : Serializable
