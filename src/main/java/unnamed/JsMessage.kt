package unnamed

/** A message of the profile page's script to the app: [data] "close" or "profileCompleted". */
class JsMessage {
    var data: String? = null
}
