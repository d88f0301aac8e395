// Stand-in for the maker's own com.qupworld.mapprovider.map.LocationUpdatesBroadcastReceiver (not
// published): receives fused location updates sent by PendingIntent and relays the latest fix as a
// local broadcast, under the action and extra the app's location service listens to.
package com.qupworld.mapprovider.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.LocationResult;

public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_PROCESS_UPDATES = "location.update.action.PROCESS_UPDATES";
    public static final String ACTION_LOCATION_BROADCAST = "com.ralvalix.apps.broadcast";
    public static final String EXTRA_LOCATION = "com.ralvalix.apps.location";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_PROCESS_UPDATES.equals(intent.getAction())) {
            return;
        }
        LocationResult result = LocationResult.extractResult(intent);
        if (result == null) {
            return;
        }
        Location location = result.getLastLocation();
        if (location == null) {
            return;
        }
        Intent relay = new Intent(ACTION_LOCATION_BROADCAST);
        relay.putExtra(EXTRA_LOCATION, location);
        LocalBroadcastManager.getInstance(context).sendBroadcast(relay);
    }
}
