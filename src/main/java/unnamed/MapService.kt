package unnamed

import android.content.Context

/**
 * The map search the view models use for reverse geocoding: it hands on to the map service's
 * geocoding ([GeocodingApi]). A service that can't be reached gives [MapError] code 1 (the caller
 * then drops the service and takes a fresh one), no address gives code 2 with "2001", any other
 * refusal code 2 with the service's status.
 */
class MapService(private val api: GeocodingApi) {

    /** The address at [latLng] ("lat,lng"). */
    suspend fun reverseGeocode(latLng: String): SearchResult = when (val result = api.reverseGeocode(latLng)) {
        is RouteError -> if (result.code == 0) MapError(1, "") else MapError(2, if (result.message == "ZERO_RESULTS") "2001" else result.message ?: "")
        else -> result
    }

    companion object {
        @Volatile
        internal var current: MapService? = null
    }
}

/** The map service in use, made on first use. */
fun BaseViewModel.mapService(context: Context): MapService =
    MapService.current ?: MapService(geocodingApi(context)).also { MapService.current = it }

fun BaseViewModel.setMapService(service: MapService?) {
    MapService.current = service
}

/** Drops the service in use, so the next lookup goes through a new one. */
fun BaseViewModel.switchMapService() {
    MapService.current = null
}
