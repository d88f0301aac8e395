package unnamed

/** Reply of /api/v3/marketplace/filter_setting: the marketplace zones the driver may filter by. */
class MarketplaceSettings {
    var zones: Zones? = null

    class Zones {
        var value: List<Zone>? = null
    }

    class Zone {
        var zoneId: String? = null
        var name: String? = null
        var currentZone: Boolean = false
    }
}
