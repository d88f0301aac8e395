package unnamed

import android.location.Location
import com.google.android.gms.maps.model.LatLng

/** Decodes a route's encoded polyline (the map service's overview_polyline) into its points. */
object PolylineDecoder {
    fun decode(encoded: String): MutableList<LatLng> {
        val points = ArrayList<LatLng>()
        var index = 0
        var lat = 0
        var lng = 0
        while (index < encoded.length) {
            val dLat = next(encoded, index).also { index = it.second }.first
            val dLng = next(encoded, index).also { index = it.second }.first
            lat += dLat
            lng += dLng
            points.add(LatLng(lat / 1e5, lng / 1e5))
        }
        return points
    }

    /**
     * The point of the segment [start]-[end] nearest to [position] (on the flat projection of the
     * degrees, which is close enough for the short segments of a route); the nearer end when the
     * foot of the perpendicular falls outside the segment.
     */
    fun projectOntoSegment(position: LatLng, start: LatLng, end: LatLng): LatLng {
        val dLat = end.latitude - start.latitude
        val dLng = end.longitude - start.longitude
        val lengthSquared = dLat * dLat + dLng * dLng
        if (lengthSquared == 0.0) return start
        val t = ((position.latitude - start.latitude) * dLat + (position.longitude - start.longitude) * dLng) / lengthSquared
        val k = t.coerceIn(0.0, 1.0)
        return LatLng(start.latitude + k * dLat, start.longitude + k * dLng)
    }

    /** [latLng] as a location, to measure distances with. */
    fun toLocation(latLng: LatLng): Location = Location("").apply {
        latitude = latLng.latitude
        longitude = latLng.longitude
    }

    /** One signed value starting at [start], with the index after it. */
    private fun next(encoded: String, start: Int): Pair<Int, Int> {
        var index = start
        var result = 0
        var shift = 0
        var b: Int
        do {
            b = encoded[index++].code - 63
            result = result or ((b and 0x1f) shl shift)
            shift += 5
        } while (b >= 0x20 && index < encoded.length)
        return Pair(if (result and 1 != 0) (result shr 1).inv() else result shr 1, index)
    }
}
