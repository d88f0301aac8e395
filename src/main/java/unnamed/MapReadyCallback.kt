/*
 * Links the map to BookLocationFragment. When the map is ready it turns on following and requests
 * a location fix immediately only if the location button is visible.
 */
package unnamed

import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qupworld.mapprovider.map.QUpMap

class MapReadyCallback(val fragment: BookLocationFragment) : QUpMap.MapCallback() {
    override fun onMapReady() {
        fragment.following = true
        if (fragment.requireView().findViewById<FloatingActionButton>(ViewIds.btn_location).visibility == View.VISIBLE)
            fragment.startLocationUpdates()
    }

    override fun onMapCleared(){}
}
