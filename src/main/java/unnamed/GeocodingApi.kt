package unnamed

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** What the map service answered: an address ([SearchDetailResult]), a route ([RouteInfo]) or a [RouteError]. */
interface SearchResult

class SearchDetailResult(val searchDetail: Address?) : SearchResult

/** code 1: the service answered without a result (its status in message); 0: it could not be reached. */
class RouteError(val code: Int, val message: String?) : SearchResult

/**
 * The map service's geocoding, nearby search and directions (Google's web services, with the
 * fleet's Google key), on the host that LocationViewModel.placesHost() names. Positions are
 * "latitude,longitude".
 */
class GeocodingApi(private val key: String) {

    /** The address at the position. */
    suspend fun reverseGeocode(latLng: String): SearchResult =
        place(fetch("/maps/api/geocode/json?latlng=${encode(latLng)}"), "formatted_address")

    /** The nearest named place to the position. */
    suspend fun searchNearby(latLng: String): SearchResult =
        place(fetch("/maps/api/place/nearbysearch/json?location=${encode(latLng)}&rankby=distance"), "name")

    /**
     * The route from [origin] through [stops] (the last one is the destination): its distance in
     * metres and its overview polyline.
     */
    suspend fun getDirections(origin: String, stops: Array<String>, optimize: Boolean, travelMode: String?): SearchResult {
        if (stops.isEmpty()) return RouteError(1, "NOT_FOUND")
        val waypoints = stops.dropLast(1)
        val query = StringBuilder("/maps/api/directions/json?origin=${encode(origin)}&destination=${encode(stops.last())}")
        if (waypoints.isNotEmpty()) query.append("&waypoints=${encode((if (optimize) "optimize:true|" else "") + waypoints.joinToString("|"))}")
        if (!travelMode.isNullOrEmpty()) query.append("&mode=${encode(travelMode)}")
        val json = fetch(query.toString()) ?: return RouteError(0, null)
        val route = json.optJSONArray("routes")?.optJSONObject(0)
        if (json.optString("status") != "OK" || route == null) return RouteError(1, json.optString("status"))
        return RouteInfo().apply {
            val legs = route.optJSONArray("legs")
            for (i in 0 until (legs?.length() ?: 0)) distance += legs!!.getJSONObject(i).optJSONObject("distance")?.optDouble("value", 0.0) ?: 0.0
            overview_polyline = route.optJSONObject("overview_polyline")?.optString("points")
        }
    }

    private fun place(json: JSONObject?, nameField: String): SearchResult {
        json ?: return RouteError(0, null)
        val result = json.optJSONArray("results")?.optJSONObject(0)
        if (json.optString("status") != "OK" || result == null) return RouteError(1, json.optString("status"))
        val position = result.getJSONObject("geometry").getJSONObject("location")
        return SearchDetailResult(Address().apply {
            address = result.optString(nameField)
            geo = doubleArrayOf(position.getDouble("lng"), position.getDouble("lat"))
        })
    }

    /** The service's answer, or null when it can't be reached. */
    private suspend fun fetch(pathAndQuery: String): JSONObject? = withContext(Dispatchers.IO) {
        try {
            val connection = URL("${LocationViewModel.placesHost()}$pathAndQuery&key=${encode(key)}").openConnection() as HttpURLConnection
            try {
                JSONObject(connection.inputStream.reader().readText())
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")
}

/** The map service with the fleet's Google key. */
fun BaseViewModel.geocodingApi(context: Context): GeocodingApi =
    GeocodingApi((repository.localSource.getConfigKeys()?.getOrNull(2) as String?) ?: "")
