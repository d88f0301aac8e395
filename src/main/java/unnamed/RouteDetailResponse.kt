package unnamed

/**
 * Reply of GET {base}/api/v3/intercity/routes/{id}: the route, and when trips may run on it: the
 * day's window ([startTime] to [endTime], "HH:mm"), a slot's length in minutes, the seats a trip
 * may offer and how many days ahead one may be made.
 */
class RouteDetailResponse {
    var route: RouteInfo? = null
    var startTime: String? = null
    var endTime: String? = null
    var duration: Int? = null
    var maxSeats: Int? = null
    var bookAheadDays: Int? = null
}
