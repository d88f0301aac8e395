package unnamed

import android.graphics.Bitmap
import com.qupworld.mapprovider.map.QUpMap

/**
 * A marker for a [QUpMap]: its icon, draw order and position. [id] is the map's marker once it is
 * added ([QUpMap.addMarker]); [remove] takes it off the map.
 */
class MapMarker<T> private constructor(
    val icon: Bitmap?,
    val order: Int,
    private val latitude: Double,
    private val longitude: Double
) : QUpMap.MarkerSource {

    var id: QUpMap.Marker? = null

    override fun getLatitude(): Double = latitude

    override fun getLongitude(): Double = longitude

    fun remove() {
        id?.remove()
        id = null
    }

    class MapMarkerBuilder<T> {
        var icon: Bitmap? = null
        var order: Int = 0
        var latitude: Double = 0.0
        var longitude: Double = 0.0

        fun build(): MapMarker<T> = MapMarker(icon, order, latitude, longitude)
    }
}
