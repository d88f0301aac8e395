package unnamed

import android.location.Location
import com.google.android.gms.maps.model.LatLngBounds
import java.io.Serializable

/**
 * A route with its path, as stored for an intercity trip, answered for directions, or tracked for
 * a booking: its distance in metres, its encoded overview polyline and bounds, the fixes of a
 * tracked route, and the distance driven per time (track, epoch milliseconds to metres). An
 * intercity route (its id, [routeNumber] 1 for first-to-second location, the two locations and each
 * direction's settings) is one too.
 */
class RouteInfo : SearchResult(), Serializable {
    var distance: Double = 0.0
    var overview_polyline: String? = null
    @Transient
    var bounds: LatLngBounds? = null
    @Transient
    var locations: ArrayList<Location>? = null
    var track: HashMap<Long, Double>? = null
    var _id: String? = null
    var routeNumber: Int? = null
    var firstLocation: Zone? = null
    var secondLocation: Zone? = null
    var routeOneSetting: RouteSetting? = null
    var routeTwoSetting: RouteSetting? = null

    /** One end of an intercity route. */
    class Zone : Serializable {
        var name: String? = null
    }
}
