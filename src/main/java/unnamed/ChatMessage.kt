package unnamed

import java.io.Serializable

/**
 * One chat line of a booking. time is epoch milliseconds as text; status is the read state
 * (0 unread); isSender is true for lines the driver sent.
 */
class ChatMessage : Serializable {
    var bookId: String? = null
    var id: String = ""
    var firstName: String? = null
    var lastName: String? = null
    var senderAppType: String? = null
    var message: String? = null
    var isSender: Boolean = false
    var status: Int = 0
    var time: String? = null
    var translated: Boolean? = null
    var translatedMessage: TranslatedMessage? = null
}
