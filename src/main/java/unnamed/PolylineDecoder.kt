package unnamed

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
