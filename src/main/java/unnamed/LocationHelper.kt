package unnamed

import android.content.Context
import android.location.Location

/** The driver's last known position, as the location service last reported it. */
class LocationHelper private constructor() {

    var lastLocation: Location? = null
        private set

    fun updateLocation(location: Location) {
        lastLocation = location
    }

    companion object {
        private val instance = LocationHelper()

        @JvmStatic
        fun getInstance(context: Context): LocationHelper = instance
    }
}
