package unnamed

import java.io.Serializable

/**
 * One message of the driver's inbox ("get-inbox-app" list, inbox push): [_id] is the message,
 * [id] the booking it is about (if any), [campaignId] the campaign that sent it.
 */
data class Notification2(
    var _id: String? = null,
    var id: String = "",
    var campaignId: String? = null,
    var title: String? = null,
    var content: String? = null,
    var createdDate: String? = null,
    var read: Boolean = false
) : Serializable
