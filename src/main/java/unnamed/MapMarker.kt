package unnamed

import android.graphics.Bitmap
import com.google.android.gms.maps.model.LatLng
import com.qupworld.mapprovider.map.QUpMap

/**
 * A marker the screens put on a [QUpMap]: its icon (a drawable or a bitmap), anchor, z-index and
 * position, made with [Builder]; once added, [setMarker] ties it to the map's handle so moving or
 * removing it acts on the map.
 */
class MapMarker<T> private constructor(builder: Builder<T>) : QUpMap.MarkerSource {
    var iconRes: Int = builder.iconRes
        private set
    val icon: Bitmap? = builder.icon
    val anchorX: Float = builder.anchorX
    val anchorY: Float = builder.anchorY
    val zIndex: Int = builder.zIndex
    /** Opacity: the screens' markers are opaque. */
    val alpha: Float = 1f
    private var latitude: Double = builder.latitude
    private var longitude: Double = builder.longitude
    private var marker: QUpMap.Marker? = null

    override fun getLatitude(): Double = latitude

    override fun getLongitude(): Double = longitude

    /** The map's handle of this marker once it is added, else null. */
    fun getMarker(): QUpMap.Marker? = marker

    /** Where the marker stands: [latitude, longitude]. */
    fun latLng(): DoubleArray = doubleArrayOf(latitude, longitude)

    /** Shows the drawable [res] as this marker's icon from now on. */
    fun setIcon(res: Int) {
        iconRes = res
    }

    fun setMarker(marker: QUpMap.Marker?) {
        this.marker = marker
    }

    fun setPosition(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
        marker?.position = LatLng(latitude, longitude)
    }

    fun remove() {
        marker?.remove()
        marker = null
    }

    open class Builder<T> {
        internal var iconRes = 0
        internal var icon: Bitmap? = null
        internal var anchorX = 0.5f
        internal var anchorY = 1f
        internal var zIndex = 0
        internal var latitude = 0.0
        internal var longitude = 0.0

        fun iconRes(res: Int) = apply { iconRes = res }
        fun icon(bitmap: Bitmap) = apply { icon = bitmap }
        fun anchorX(x: Float) = apply { anchorX = x }
        fun anchorY(y: Float) = apply { anchorY = y }
        fun zIndex(z: Int) = apply { zIndex = z }
        fun latitude(lat: Double) = apply { latitude = lat }
        fun longitude(lng: Double) = apply { longitude = lng }
        fun build(): MapMarker<T> = MapMarker(this)
    }

    /**
     * [Builder] with setters, as BookDetailFragment2 makes its driver marker; the marker's [setType]
     * is its layer (the driver's, 1, lies over the map's other marks, as on the offer screen).
     */
    class MapMarkerBuilder<T> : Builder<T>() {
        fun setIcon(res: Int) { iconRes(res) }
        fun setAnchorX(x: Float) { anchorX(x) }
        fun setAnchorY(y: Float) { anchorY(y) }
        fun setType(type: Int) { zIndex(type) }
        fun setLatitude(lat: Double) { latitude(lat) }
        fun setLongitude(lng: Double) { longitude(lng) }
    }
}
