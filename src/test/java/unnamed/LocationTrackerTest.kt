/*
 * Checks under Robolectric that LocationTracker passes a GPS fix on as a local broadcast, but only
 * when fine location is granted. The helper received registers a receiver for the broadcast action
 * and builds the tracker. It then simulates one fix at 10.5, 106.7 on the enabled GPS provider and
 * idles the main looper before returning what was heard.
 */
package unnamed

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationTrackerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /** The GPS fixes the tracker hears, as the location service receives them. */
    private fun received(granted: Boolean): List<Location> {
        // Without this grant nothing should arrive, which noUpdatesWithoutPermission checks as an
        // empty list.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val got = ArrayList<Location>()
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                // The extra key differs from the action name, so reading the extra under the
                // action string would give null and the !! would throw.
                got.add(intent.getParcelableExtra("com.ralvalix.apps.location")!!)
            }
        }, IntentFilter("com.ralvalix.apps.broadcast"))
        // Built only for its side effect; the test keeps no reference to it.
        LocationTracker(context)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 10.5; longitude = 106.7; time = System.currentTimeMillis()
        })
        // The fix and the broadcast are handed over on the main looper, so this idle is what fills
        // got before it is returned.
        shadowOf(Looper.getMainLooper()).idle()
        return got
    }

    @Test
    fun gpsFixReachesTheServiceWhenPermitted() {
        val got = received(granted = true)
        // the GPS and the passive listener both hear the fix
        assertTrue(got.isNotEmpty())
        assertEquals(10.5, got[0].latitude, 0.0)
    }

    @Test
    fun noUpdatesWithoutPermission() {
        assertTrue(received(granted = false).isEmpty())
    }
}
