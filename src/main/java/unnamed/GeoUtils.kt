package unnamed

import android.content.Context
import com.google.android.gms.maps.model.LatLng

/** Whether a point lies inside the region whose settings the app applies (the polygon asset LauncherViewModel reads). */
object GeoUtils {

    @JvmStatic
    fun isInsideArea(context: Context, point: LatLng): Boolean =
        PolygonUtils.contains(context, point, "jordan_polygon.txt")
}
