package unnamed

import com.qupworld.mapprovider.map.QUpMap

/**
 * Tells the in-trip page ([BookDetailFragment]) about its map: once the map is ready the page
 * may move the camera, pads the map and goes to the driver's position; without a start position
 * the location buttons are hidden. (MapCallback does the same for BookDetailFragment2.)
 */
class BookDetailMapCallback(private val fragment: BookDetailFragment) : QUpMap.MapListener() {

    override fun onMapReady() {
        fragment.hasLocation = true
        fragment.setMapPadding()
        fragment.requestCurrentLocation()
    }

    override fun onLocationUnavailable() {
        fragment.view?.findViewById<android.view.View>(ViewIds.btn_location).setInvisible()
        fragment.view?.findViewById<android.view.View>(ViewIds.btn_st_location).setInvisible()
    }
}
