package unnamed

import android.content.Context
import android.location.Location

/** The driver's last accepted location, and whether it lies inside the region, kept for the screens. */
class LocationHelper private constructor() {

    @Volatile
    var lastLocation: Location? = null
        private set

    @Volatile
    var isInsideArea = false
        private set

    fun updateLocation(location: Location) {
        lastLocation = location
    }

    fun setInsideArea(inside: Boolean) {
        isInsideArea = inside
    }

    companion object {
        private val instance = LocationHelper()

        @JvmStatic
        fun getInstance(context: Context): LocationHelper = instance
    }
}
