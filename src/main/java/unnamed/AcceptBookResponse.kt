package unnamed

/**
 * Reply to accepting a booking ("accept"/"acceptPre" socket events and the accept REST calls):
 * 200 is success, 301..312 are refusals. On 302/303 limit carries the job limit; on 312 the
 * server's own dialog (message, banner image, up to two buttons) is shown.
 */
class AcceptBookResponse {
    var returnCode: Int = 0
    var message: String? = null
    var limit: String? = null
    var banner: String? = null
    var buttons: List<Button>? = null

    class Button {
        var text: String? = null
        var textColor: String? = null
        var backgroundColor: String? = null
        var deeplink: String? = null
    }
}
