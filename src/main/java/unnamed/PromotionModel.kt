package unnamed

import java.io.Serializable

/**
 * A promotion pushed to the driver: its text, images (the [thumbnail] as icon, the big [image]
 * shown as [imageMode] "small" or "large"), the [deeplink] it opens and its [sound] ("noti_1" ...
 * "noti_5", "silence", else the default).
 */
class PromotionModel : Serializable {
    var title: String? = null
    var body: String? = null
    var thumbnail: String? = null
    var image: String? = null
    var imageMode: String? = null
    var deeplink: String? = null
    var campaignId: String? = null
    var sound: String? = null
}
