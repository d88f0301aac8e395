package unnamed

/** Reply of "deeplink": the short link that stands for a long one. */
class ShortLinkShareResponse {
    var shortLink: String? = null
}
