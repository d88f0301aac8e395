/*
 * Keeps one stream of device location updates running, using the Google Play services fused
 * provider when available and the platform LocationManager otherwise. Construction either connects
 * the GoogleApiClient, whose onConnected starts fused updates delivered by PendingIntent to
 * LocationUpdatesBroadcastReceiver, or starts local updates at once. The provider field records
 * which path was last started, and requestLastLocation and stopLocationUpdates both branch on it.
 * Local fixes are passed on as local broadcasts carrying the Location extra.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.qupworld.mapprovider.map.LocationUpdatesBroadcastReceiver

@SuppressLint("MissingPermission")
class LocationTracker(private val mContext: Context) : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext)
    private val locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * One listener instance is registered with every local provider, so the single removeUpdates
     * call in stopLocationUpdates unregisters all of them.
     */
    private val localListener: LocationListener = LocationBroadcastListener(mContext)
    private val googleApiClient = GoogleApiClient.Builder(mContext)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()

    /**
     * Starts as GOOGLE even before the client connects; only startLocalUpdates switches it to
     * LOCAL.
     */
    private var provider = LocationProvider.GOOGLE

    companion object {
        /**
         * Requests a fix about every 10 seconds at high accuracy.
         */
        val highAccuracyRequest : LocationRequest = LocationRequest.create().setInterval(10000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        private val displacementRequest = LocationRequest.create().setSmallestDisplacement(5f).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
    }

    private enum class LocationProvider {
        GOOGLE,
        LOCAL
    }

    /**
     * Runs after the property initializers, so googleApiClient already exists when connect is
     * called.
     */
    init {
        if(PermissionUtils.isGooglePlayServicesAvailable(mContext))
            googleApiClient.connect()
        else
            startLocalUpdates()
    }

    /**
     * Turns each local fix into a broadcast Intent; status and enable or disable events are
     * ignored.
     */
    private class LocationBroadcastListener(private val context: Context) : LocationListener {
        override fun onLocationChanged(location: Location) {
            val intent = Intent("com.ralvalix.apps.broadcast").apply {
                putExtra("com.ralvalix.apps.location", location)
            }
            LocalBroadcastHelper.getInstance(context).send(intent)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

    fun requestLastLocation(listener: (Location?) -> Unit) {
        // Returns without calling listener when both location permissions are missing, so the
        // caller gets no callback at all.
        if(PermissionUtils.isMissing(mContext, Manifest.permission.ACCESS_FINE_LOCATION) && PermissionUtils.isMissing(mContext,
            Manifest.permission.ACCESS_COARSE_LOCATION)
        ) return

        when (provider) {
            // A failed task reports null, and a successful one can also deliver null when no
            // cached fix exists.
            LocationProvider.GOOGLE -> fusedLocationClient.lastLocation
                .addOnSuccessListener { listener(it) }
                .addOnFailureListener { listener(null) }
            LocationProvider.LOCAL -> {
                // Tries GPS first and falls back to the network fix; the passive provider is not
                // consulted.
                val location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                listener(location ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER))
            }
        }
    }

    // Broadcast target for the fused location updates
    private fun getUpdatePendingIntent() : PendingIntent {
        // The same action, request code 0 and FLAG_UPDATE_CURRENT produce a matching PendingIntent
        // each time, which lets removeLocationUpdates in stopLocationUpdates match the
        // registration.
        val intent = Intent(mContext, LocationUpdatesBroadcastReceiver::class.java)
        intent.action = "location.update.action.PROCESS_UPDATES"
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
    }

    @Suppress("MissingPermission")
    fun startFusedUpdates() {
        if(PermissionUtils.isMissing(mContext, Manifest.permission.ACCESS_FINE_LOCATION) && PermissionUtils.isMissing(mContext,
            Manifest.permission.ACCESS_COARSE_LOCATION)
        ) return
        // Set before the request completes; if the request fails, startLocalUpdates changes it to
        // LOCAL.
        provider = LocationProvider.GOOGLE

        fusedLocationClient.requestLocationUpdates(highAccuracyRequest, getUpdatePendingIntent())
            .addOnCompleteListener { }
            .addOnFailureListener { startLocalUpdates() }
    }

    private fun startLocalUpdates() {
        if(PermissionUtils.isMissing(mContext, Manifest.permission.ACCESS_FINE_LOCATION) && PermissionUtils.isMissing(mContext,
            Manifest.permission.ACCESS_COARSE_LOCATION)
        ) return
        this.provider = LocationProvider.LOCAL

        // Only enabled providers are listed. Each one is registered with the shared listener with a
        // 10 second and 5 metre minimum.
        val providers = locationManager.getProviders(true)

        // If no provider is enabled, provider is still LOCAL but nothing is registered.
        if(providers.contains(LocationManager.GPS_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 5f, localListener)

        if(providers.contains(LocationManager.NETWORK_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 5f, localListener)

        if(providers.contains(LocationManager.PASSIVE_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 10000, 5f, localListener)

    }

    @Suppress("MissingPermission")
    fun stopLocationUpdates() {
        // Stops only the path recorded in provider, so updates from the other path are not removed
        // here.
        when (provider){
            LocationProvider.GOOGLE -> {
                fusedLocationClient.removeLocationUpdates(getUpdatePendingIntent())
                    .addOnSuccessListener { }
                    .addOnFailureListener { }
            }
            LocationProvider.LOCAL -> locationManager.removeUpdates(localListener)
        }
    }

    override fun onConnected(bundle: Bundle?) {
        startFusedUpdates()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        // For a user-resolvable error no updates are started; any other error falls back to local
        // updates.
        if(!GoogleApiAvailability.getInstance().isUserResolvableError(connectionResult.errorCode))
            startLocalUpdates()
    }

    @Suppress("MissingPermission")
    override fun onConnectionSuspended(cause: Int) {
        // A successful reconnect calls onConnected again, which restarts fused updates.
        googleApiClient.connect()
    }
}
