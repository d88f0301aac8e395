/*
 * Finds the route distance for a chauffeur drop-off and then calls callChauffeurDropOff with it.
 * It reverse-geocodes the current position into an address. It then requests directions that start
 * at the booking's first stop, pass through the current position and every stop, and uses the
 * route distance together with that address.
 */
package unnamed

import android.location.Location

internal suspend fun BooksViewModel.fetchDirectionChauffeur(
    book: Booking,
    location: Location,
    point: BookStop
) {
    val items = book.listLocationItems()
    // Throws if the booking has no location items; a null location gives an empty origin.
    var origin = items.first().location?.latLngString ?: ""
    // The current position is always the first waypoint; items without a location add no waypoint.
    val waypoints = arrayListOf<String?>("${location.latitude},${location.longitude}")
    items.last().location
    items.forEach { item -> item.location?.let { waypoints.add(it.latLngString) } }
    val searchDetail = context.let {
        val result = geocodingApi(it)
            .reverseGeocode("${location.latitude},${location.longitude}")
        (result as? SearchDetailResult)?.searchDetail ?: Address().apply {
            geo = doubleArrayOf(location.longitude, location.latitude)
        }
    }
    val routeInfo = geocodingApi(context).getDirections(
        origin, waypoints.toArray(arrayOf<String>()),
        true, repository.environment
    )
    // A result that is not RouteInfo gives 0.0, so the drop-off call still happens.
    val distance = (routeInfo as? RouteInfo)?.distance ?: 0.0
    callChauffeurDropOff(book, location, point, true, distance, searchDetail)
}
