package unnamed

import android.content.Context
import android.location.Geocoder
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The map search the view models use for reverse geocoding, over the platform's geocoder. A lookup
 * that fails on the service gives [MapError] code 1 (the caller then drops the service and takes a
 * fresh one), no address gives code 2 with "2001", an unreadable position code 3.
 */
class MapService(private val context: Context) {

    /** The address at [latLng] ("lat,lng"). */
    suspend fun reverseGeocode(latLng: String): SearchResult = withContext(Dispatchers.IO) {
        val parts = latLng.split(",").mapNotNull { it.trim().toDoubleOrNull() }
        if (parts.size != 2) return@withContext MapError(3, latLng)
        try {
            val found = Geocoder(context, Locale.getDefault()).getFromLocation(parts[0], parts[1], 1)
            val first = found?.firstOrNull() ?: return@withContext MapError(2, "2001")
            val address = Address()
            address.address = first.getAddressLine(0)
            address.geo = doubleArrayOf(parts[1], parts[0])
            SearchDetailResult(address)
        } catch (e: IOException) {
            MapError(1, e.message ?: "")
        }
    }

    companion object {
        @Volatile
        internal var current: MapService? = null
    }
}

/** The map service in use, made on first use. */
fun BaseViewModel.mapService(context: Context): MapService =
    MapService.current ?: MapService(context.applicationContext).also { MapService.current = it }

fun BaseViewModel.setMapService(service: MapService?) {
    MapService.current = service
}

/** Drops the service in use, so the next lookup goes through a new one. */
fun BaseViewModel.switchMapService() {
    MapService.current = null
}
