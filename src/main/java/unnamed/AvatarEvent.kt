package unnamed

/** The bus event of a new avatar: the image as base64, shown by the More page. */
class AvatarEvent {
    class Response(val avatar: String)
}
