package unnamed

/** Reply of "InboxContent/{id}": one message or campaign of the inbox. */
class InboxDetailResponse {
    var _id: String? = null
    var campaignId: String? = null
    var title: String? = null
    var content: String? = null
    var createdDate: String? = null
}
