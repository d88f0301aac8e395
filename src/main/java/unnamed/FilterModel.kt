package unnamed

import java.io.Serializable
import java.util.Date

/**
 * The marketplace filter as the filter screen edits it: the zones (each marked chosen or not), the
 * days (one, or the first and last of a range) and the services (each on or off).
 */
class FilterModel : Serializable {
    var zones: ArrayList<MarketplaceSettings.Zone> = ArrayList()
    var arrayDate: ArrayList<Date> = ArrayList()
    var arrayServices: ArrayList<ServiceItem>? = null
}
