// Stand-in for the maker's own com.qupworld.mapprovider.utils.LocationUtils (not published): reads which
// location providers are on, and judges whether a new fix is better than the last one.
package com.qupworld.mapprovider.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LocationUtils {

    /** Fixes older than this are superseded by any newer fix. */
    private static final long SIGNIFICANT_TIME_MS = 2 * 60 * 1000;
    private static final float SIGNIFICANT_ACCURACY_LOSS_M = 200f;

    private LocationUtils() {
    }

    /** 1: GPS and network on, 2: network only, 3: GPS only, 0: neither. */
    public static int d(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return 0;
        }
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps && network) {
            return 1;
        }
        if (network) {
            return 2;
        }
        if (gps) {
            return 3;
        }
        return 0;
    }

    /**
     * Whether location should replace current: always when there is no current fix; by age when the
     * two are far apart in time; otherwise by accuracy, a less accurate fix from the same provider
     * being kept only when it is newer and not much worse.
     */
    public static boolean e(Location location, Location current) {
        if (location == null) {
            return false;
        }
        if (current == null) {
            return true;
        }
        long timeDelta = location.getTime() - current.getTime();
        if (timeDelta > SIGNIFICANT_TIME_MS) {
            return true;
        }
        if (timeDelta < -SIGNIFICANT_TIME_MS) {
            return false;
        }
        boolean newer = timeDelta > 0;
        float accuracyDelta = location.getAccuracy() - current.getAccuracy();
        boolean moreAccurate = accuracyDelta < 0;
        boolean lessAccurate = accuracyDelta > 0;
        boolean muchLessAccurate = accuracyDelta > SIGNIFICANT_ACCURACY_LOSS_M;
        boolean sameProvider = location.getProvider() == null
                ? current.getProvider() == null
                : location.getProvider().equals(current.getProvider());
        if (moreAccurate) {
            return true;
        }
        if (newer && !lessAccurate) {
            return true;
        }
        return newer && !muchLessAccurate && sameProvider;
    }
}
