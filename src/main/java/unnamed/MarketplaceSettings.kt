package unnamed

import java.io.Serializable

/** Reply of /api/v3/marketplace/filter_setting: the marketplace zones the driver may filter by. */
class MarketplaceSettings {
    var zones: Zones? = null

    class Zones {
        var value: List<Zone>? = null
    }

    /** A zone: its id, its name, and whether the filter keeps its jobs. */
    class Zone : Serializable {
        var _id: String = ""
        var zoneName: String? = null
        var isCurrentZone: Boolean = false
    }
}
