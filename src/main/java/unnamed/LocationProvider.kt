package unnamed

import android.content.Context
import android.location.Location

/**
 * The location service's source of fixes: its tracker starts the fused (or, without play
 * services, the GPS, network and passive) updates, which reach the service as the local broadcast
 * "com.ralvalix.apps.broadcast"; a single fix is asked for with [requestLocation].
 */
class LocationProvider(context: Context) {

    private val tracker = LocationTracker(context)

    /** Hands the last known fix to [listener], null when there is none. */
    fun requestLocation(listener: (Location?) -> Unit) {
        tracker.requestLastLocation(listener)
    }

    /** Stops the location updates. */
    fun stop() {
        tracker.stopLocationUpdates()
    }

    /** Stops the location updates when the service ends. */
    fun release() {
        stop()
    }
}
