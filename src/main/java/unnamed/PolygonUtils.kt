package unnamed

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Point-in-polygon tests against polygons kept as asset files. A polygon file lists one vertex
 * per line as "latitude,longitude" (a comma and/or spaces between the two); blank lines and lines
 * starting with '#' are skipped. Files are read once and kept.
 */
object PolygonUtils {

    private val polygons = ConcurrentHashMap<String, List<LatLng>>()

    /**
     * True when [point] lies inside the polygon of the asset [assetName]; false when it lies
     * outside, or the asset is missing or holds fewer than three vertices.
     */
    @JvmStatic
    fun contains(context: Context, point: LatLng, assetName: String): Boolean {
        val polygon = polygons[assetName] ?: readPolygon(context, assetName).also { polygons[assetName] = it }
        if (polygon.size < 3) return false
        return PolyUtil.containsLocation(point, polygon, false)
    }

    private fun readPolygon(context: Context, assetName: String): List<LatLng> {
        val vertices = ArrayList<LatLng>()
        try {
            context.assets.open(assetName).bufferedReader().useLines { lines ->
                for (raw in lines) {
                    val line = raw.trim()
                    if (line.isEmpty() || line.startsWith("#")) continue
                    val parts = line.split(',', ' ', '\t', ';').filter { it.isNotEmpty() }
                    if (parts.size < 2) continue
                    val lat = parts[0].toDoubleOrNull() ?: continue
                    val lng = parts[1].toDoubleOrNull() ?: continue
                    vertices.add(LatLng(lat, lng))
                }
            }
        } catch (e: IOException) {
            AppLogger.log("PolygonUtils", "no polygon asset $assetName: ${e.message}")
        }
        return vertices
    }
}
