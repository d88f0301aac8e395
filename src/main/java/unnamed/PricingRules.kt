package unnamed

import java.io.Serializable

/** The fleet's settings for the driver app that the server sends as nested objects. */
class PricingRules {

    /** The about page of the app: what the driver side shows. */
    class AboutInfo : Serializable {
        var driver: DriverInfo? = null

        /**
         * Where the driver's about content comes from: [contentFrom] "customized" (the contact
         * fields here), "html" (the page at [htmlUrl] on the fleet's web site) or anything else
         * (the app's own text); [isDefaultContent] false with a [url] loads that page instead.
         */
        class DriverInfo : Serializable {
            var isDefaultContent: Boolean = true
            var url: String? = null
            var contentFrom: String? = null
            var htmlUrl: String? = null
            var email: String? = null
            var site: String? = null
            var enablePhone: Boolean = false
            var phone: ArrayList<String>? = null
        }
    }

    /** The fleet's quests (eventSetting): shown in the driver app when availableOnDrv with a page at urlOfDrv. */
    class QuestsConfig : Serializable {
        var availableOnDrv: Boolean = false
        var urlOfDrv: String? = null
    }
}
