package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The driver's last known position (the single trackLocation row) and the heat-map surcharges
 * (FleetInfo.heatMap, read back by ConfigDao).
 */
public final class GeoDao {

    private GeoDao() {
    }

    /**
     * Replaces the stored position; null removes it. isInChina is 1 inside mainland China's rough
     * bounding box, where maps use shifted (GCJ-02) coordinates.
     */
    public static void setLocation(SQLiteDatabase db, Location location) {
        db.delete("trackLocation", "1", null);
        if (location == null) {
            return;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        ContentValues values = new ContentValues();
        values.put("isInChina", lat >= 18.0 && lat <= 53.6 && lng >= 73.5 && lng <= 134.8 ? 1L : 0L);
        values.put("lat", lat);
        values.put("lng", lng);
        values.put("provider", location.getProvider());
        values.put("accuracy", (double) location.getAccuracy());
        values.put("altitude", location.getAltitude());
        values.put("time", location.getTime());
        db.insert("trackLocation", null, values);
    }

    public static LocationInfo getLastLocation(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT lat, lng, provider, accuracy, altitude, time FROM trackLocation"
                + " ORDER BY time DESC LIMIT 1", null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            LocationInfo info = new LocationInfo(cursor.getDouble(0), cursor.getDouble(1));
            info.setProvider(cursor.getString(2));
            info.setAccuracy(cursor.isNull(3) ? null : cursor.getDouble(3));
            info.setAltitude(cursor.isNull(4) ? null : cursor.getDouble(4));
            info.setTime(cursor.getLong(5));
            return info;
        } finally {
            cursor.close();
        }
    }

    /** Replaces the heat-map surcharges, by cell key. */
    public static void setSurcharges(SQLiteDatabase db, HashMap<Long, Double> elements) {
        ConfigDao.putFleet(db, "heatMap", DaoSupport.toJson(elements));
    }
}
