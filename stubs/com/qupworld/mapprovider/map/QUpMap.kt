// Stand-in for the maker's own com.qupworld.mapprovider.map.QUpMap (not published), a map view that
// hosts a provider's map: keeps its camera (target, zoom), padding, markers and polylines, and calls
// the ready callback once initialised. It renders nothing: only a plain background.
// Written in Kotlin because Kotlin callers use named arguments; the `$default` statics are for Java callers.
package com.qupworld.mapprovider.map

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.tan

open class QUpMap @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Told when the map is ready. */
    fun interface MapReadyCallback {
        fun onMapReady()
    }

    /** A ready callback that is also told when the map is cleared or no start location is known. */
    abstract class MapListener : MapReadyCallback {
        open fun onMapCleared() {}
        open fun onLocationUnavailable() {}
    }

    abstract class MapCallback : MapListener()

    /** Camera and touch events a provider's map reports. */
    interface MapStateListener {
        fun onMapLoaded()
        fun onCameraIdle()
        fun onMapGesture()
        fun onMapMoving(byUser: Boolean)
        fun onMapTouched()
    }

    /** Implemented by the app's marker objects so the map knows where they stand. */
    interface MarkerSource {
        fun getLatitude(): Double
        fun getLongitude(): Double
    }

    /** A marker on this map; [source] is the object handed to [addMarker]. */
    class Marker internal constructor(private val map: QUpMap, val source: Any, var position: LatLng?) {
        fun remove() {
            map.markers.remove(this)
        }
    }

    /** A polyline on this map. */
    class Line internal constructor(
        private val map: QUpMap,
        val points: List<LatLng>,
        val color: String?,
        val width: Int?
    ) {
        fun remove() {
            map.lines.remove(this)
        }
    }

    private val markers = ArrayList<Marker>()
    private val lines = ArrayList<Line>()
    private var callback: MapReadyCallback? = null
    private var ready = false
    private var target: LatLng? = null
    private var zoom = DEFAULT_ZOOM
    private val mapPadding = IntArray(4)
    private var myLocationEnabled = false
    private var gesturesEnabled = true
    private var rotateGesturesEnabled = true
    private var mapOptions: Any? = null

    init {
        setBackgroundColor(BACKGROUND)
    }

    // --- initialisation: callers use several names for the same call --------------------------

    fun init(
        fragmentManager: FragmentManager,
        myLocationEnabled: Boolean,
        userLocation: LatLng?,
        callback: MapReadyCallback,
        options: Any?
    ) = start(myLocationEnabled, userLocation, callback, options)

    fun i(
        fragmentManager: FragmentManager,
        myLocationEnabled: Boolean,
        userLocation: LatLng?,
        callback: MapReadyCallback,
        options: Any?
    ) = start(myLocationEnabled, userLocation, callback, options)

    fun initMap(
        fragmentManager: FragmentManager,
        activityState: Boolean,
        userLocation: LatLng?,
        mapActionListener: MapReadyCallback,
        isLightTheme: Any?
    ) = start(activityState, userLocation, mapActionListener, isLightTheme)

    fun initialize(
        fragmentManager: FragmentManager,
        myLocationEnabled: Boolean,
        userLocation: LatLng?,
        callback: MapReadyCallback,
        options: Any?
    ) = start(myLocationEnabled, userLocation, callback, options)

    fun showCurrentLocation(
        fragmentManager: FragmentManager,
        myLocationEnabled: Boolean,
        userLocation: LatLng?,
        callback: MapReadyCallback,
        options: Any?
    ) = start(myLocationEnabled, userLocation, callback, options)

    /** Centres on the user's location (when known) and reports ready from the message queue, as a real map does. */
    private fun start(myLocationEnabled: Boolean, userLocation: LatLng?, callback: MapReadyCallback, options: Any?) {
        this.myLocationEnabled = myLocationEnabled
        this.callback = callback
        this.mapOptions = options
        if (userLocation != null) {
            target = userLocation
            zoom = DEFAULT_ZOOM
        }
        ready = true
        post {
            callback.onMapReady()
            if (userLocation == null && callback is MapListener) {
                callback.onLocationUnavailable()
            }
        }
    }

    fun setupMap() = invalidate()

    fun refreshMap() = invalidate()

    /** Nothing to pause or resume: no renderer runs. */
    fun onPause() {}

    fun onResume() {}

    // --- settings ---------------------------------------------------------------------------

    fun setGestureEnable(enabled: Boolean) {
        gesturesEnabled = enabled
    }

    fun setRotateGesturesEnabled(enabled: Boolean) {
        rotateGesturesEnabled = enabled
    }

    fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        mapPadding[0] = left
        mapPadding[1] = top
        mapPadding[2] = right
        mapPadding[3] = bottom
    }

    fun applyPadding(left: Int, top: Int, right: Int, bottom: Int) = setMapPadding(left, top, right, bottom)

    // --- markers and polylines ---------------------------------------------------------------

    /** Adds a marker for [marker], placed where it says if it is a [MarkerSource]; returns its handle. */
    fun addMarker(marker: Any): Marker {
        val position = (marker as? MarkerSource)?.let { LatLng(it.getLatitude(), it.getLongitude()) }
        val handle = Marker(this, marker, position)
        markers.add(handle)
        return handle
    }

    fun addPolyline(options: PolylineOptions): Line? = addPolyline(options, null, null)

    fun addPolyline(options: PolylineOptions, color: String?): Line? = addPolyline(options, color, null)

    fun addPolyline(options: PolylineOptions, color: String?, width: Int?): Line? {
        val line = Line(this, ArrayList(options.points), color, width)
        lines.add(line)
        return line
    }

    fun drawPolyline(options: PolylineOptions, color: String?, width: Int?): Line? = addPolyline(options, color, width)

    /** Removes every marker and polyline. */
    fun clear() {
        markers.clear()
        lines.clear()
        (callback as? MapListener)?.onMapCleared()
    }

    // --- camera ------------------------------------------------------------------------------

    fun getCenter(): LatLng? = target

    /** The zoom, or null while the map is not initialised. */
    val zoomLevel: Float?
        @JvmName("currentZoomLevel") get() = if (ready) zoom else null

    fun getZoomLevel(): Float? = zoomLevel

    fun zoomTo(zoom: Float) {
        this.zoom = zoom.coerceIn(MIN_ZOOM, MAX_ZOOM)
    }

    fun setZoom(zoom: Float) = zoomTo(zoom)

    fun moveCamera(latLng: LatLng, animate: Boolean) {
        target = latLng
    }

    fun moveTo(latLng: LatLng, animate: Boolean) = moveCamera(latLng, animate)

    fun moveCameraToBounds(bounds: LatLngBounds) = moveCameraToBounds(bounds, null, false)

    fun moveCameraToBounds(bounds: LatLngBounds, padding: Int?) = moveCameraToBounds(bounds, padding, false)

    /**
     * Centres on [bounds] and, once the view is laid out, zooms so the bounds fill the area left by
     * the map padding and [padding] px on each side (256 dp world tiles, Web Mercator).
     */
    fun moveCameraToBounds(bounds: LatLngBounds, padding: Int?, animate: Boolean) {
        target = bounds.center
        val edge = padding ?: 0
        val density = resources.displayMetrics.density
        val w = (width - mapPadding[0] - mapPadding[2] - 2 * edge) / density
        val h = (height - mapPadding[1] - mapPadding[3] - 2 * edge) / density
        if (w <= 0f || h <= 0f) return
        val latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * PI)
        var lngSpan = bounds.northeast.longitude - bounds.southwest.longitude
        if (lngSpan < 0) lngSpan += 360.0
        val lngFraction = lngSpan / 360.0
        var fit = MAX_ZOOM.toDouble()
        if (latFraction > 0) fit = min(fit, log2(h / TILE_DP / latFraction))
        if (lngFraction > 0) fit = min(fit, log2(w / TILE_DP / lngFraction))
        zoomTo(fit.toFloat())
    }

    fun moveToBounds(bounds: LatLngBounds) = moveCameraToBounds(bounds, null, false)

    fun moveToBounds(bounds: LatLngBounds, padding: Int?) = moveCameraToBounds(bounds, padding, false)

    fun fitBounds(bounds: LatLngBounds) = moveCameraToBounds(bounds, null, false)

    private fun mercatorY(latitude: Double): Double {
        val lat = latitude.coerceIn(-85.0511, 85.0511) * PI / 180.0
        return ln(tan(PI / 4 + lat / 2))
    }

    companion object {
        private const val DEFAULT_ZOOM = 15f
        private const val MIN_ZOOM = 2f
        private const val MAX_ZOOM = 21f
        private const val TILE_DP = 256.0
        private val BACKGROUND = Color.rgb(0xE5, 0xE3, 0xDF)

        /** Java form of addPolyline with omitted arguments: mask bit 2 drops color, bit 4 drops width. */
        @JvmStatic
        @JvmName("addPolyline\$default")
        fun addPolylineDefault(
            map: QUpMap, options: PolylineOptions, color: String?, width: Int?, mask: Int, unused: Any?
        ): Line? = map.addPolyline(
            options,
            if (mask and 2 != 0) null else color,
            if (mask and 4 != 0) null else width
        )

        /** Java form of moveCameraToBounds with omitted arguments: mask bit 2 drops padding, bit 4 drops animate. */
        @JvmStatic
        @JvmName("moveCameraToBounds\$default")
        fun moveCameraToBoundsDefault(
            map: QUpMap, bounds: LatLngBounds, padding: Int?, animate: Boolean, mask: Int, unused: Any?
        ) = map.moveCameraToBounds(
            bounds,
            if (mask and 2 != 0) null else padding,
            if (mask and 4 != 0) false else animate
        )
    }
}
