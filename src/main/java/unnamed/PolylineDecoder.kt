package unnamed

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil

/** Encoded polylines (the map service's overview_polyline) as their points. */
object PolylineDecoder {
    fun decode(encoded: String): List<LatLng> = PolyUtil.decode(encoded)
}
