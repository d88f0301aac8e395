package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The location track of bookings: LocationTrack holds the fixes taken during a booking (towards the
 * destination), LocationTrackOTW those on the way to the pick-up, and trackBooks one snapshot per
 * sync of which bookings were open, their status, and where the driver was.
 */
public final class LocationDao {

    private LocationDao() {
    }

    /** Adds a fix to the booking's track. */
    public static void setBookingLocation(SQLiteDatabase db, Location location, String bookId) {
        ContentValues values = new ContentValues();
        values.put("trackingBookId", bookId);
        values.put("provider", location.getProvider());
        values.put("trackingLocationLat", location.getLatitude());
        values.put("trackingLocationLon", location.getLongitude());
        values.put("accuracy", (double) location.getAccuracy());
        values.put("altitude", location.getAltitude());
        values.put("time", location.getTime());
        values.put("timeReal", System.currentTimeMillis());
        db.insert("LocationTrack", null, values);
    }

    /** Adds a fix to the booking's way to the pick-up. */
    public static void setPickupLocation(SQLiteDatabase db, Location location, String bookId) {
        ContentValues values = new ContentValues();
        values.put("trackingBookIdOTW", bookId);
        values.put("trackingLocationLatOTW", location.getLatitude());
        values.put("trackingLocationLonOTW", location.getLongitude());
        db.insert("LocationTrackOTW", null, values);
    }

    /** The last fix on the way to the pick-up; null when there is none. */
    public static LocationInfo getPickupLocation(SQLiteDatabase db, String bookId) {
        Cursor cursor = db.rawQuery("SELECT trackingLocationLatOTW, trackingLocationLonOTW FROM LocationTrackOTW"
                + " WHERE trackingBookIdOTW = ? ORDER BY rowid DESC LIMIT 1", new String[]{bookId});
        try {
            return cursor.moveToFirst() ? new LocationInfo(cursor.getDouble(0), cursor.getDouble(1)) : null;
        } finally {
            cursor.close();
        }
    }

    /** The last fix of the booking's track; null when there is none. */
    public static LocationInfo getDestinationLocation(SQLiteDatabase db, String bookId) {
        Cursor cursor = db.rawQuery("SELECT trackingLocationLat, trackingLocationLon, provider, accuracy, altitude, time"
                + " FROM LocationTrack WHERE trackingBookId = ? ORDER BY rowid DESC LIMIT 1", new String[]{bookId});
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

    /**
     * The booking's track (LocationTrack) or its way to the pick-up (LocationTrackOTW) as a route:
     * the fixes in the order taken and the distance along them in metres.
     */
    public static RouteInfo getTrack(SQLiteDatabase db, String bookId, boolean toPickup) {
        Cursor cursor = toPickup
                ? db.rawQuery("SELECT trackingLocationLatOTW, trackingLocationLonOTW, NULL, NULL, NULL, NULL"
                        + " FROM LocationTrackOTW WHERE trackingBookIdOTW = ? ORDER BY rowid", new String[]{bookId})
                : db.rawQuery("SELECT trackingLocationLat, trackingLocationLon, provider, accuracy, altitude, time"
                        + " FROM LocationTrack WHERE trackingBookId = ? ORDER BY rowid", new String[]{bookId});
        RouteInfo route = new RouteInfo();
        ArrayList<Location> locations = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Location location = new Location(cursor.isNull(2) ? "track" : cursor.getString(2));
                location.setLatitude(cursor.getDouble(0));
                location.setLongitude(cursor.getDouble(1));
                if (!cursor.isNull(3)) location.setAccuracy((float) cursor.getDouble(3));
                if (!cursor.isNull(4)) location.setAltitude(cursor.getDouble(4));
                location.setTime(cursor.getLong(5));
                if (!locations.isEmpty()) {
                    route.setDistance(route.getDistance() + locations.get(locations.size() - 1).distanceTo(location));
                }
                locations.add(location);
            }
        } finally {
            cursor.close();
        }
        route.setLocations(locations);
        return route;
    }

    /** Removes both tracks of the booking. */
    public static void removeBooking(SQLiteDatabase db, String bookId) {
        db.delete("LocationTrack", "trackingBookId = ?", new String[]{bookId});
        db.delete("LocationTrackOTW", "trackingBookIdOTW = ?", new String[]{bookId});
    }

    /**
     * Adds a snapshot: the open booking ids (JSON array), each job's status by booking id (JSON
     * object), and the driver's position as {"lat", "lng"} (null when unknown).
     */
    public static void saveLocations(SQLiteDatabase db, List<String> ids, List<Booking> jobs, Location location) {
        JsonArray books = new JsonArray();
        for (String id : ids) {
            books.add(id);
        }
        JsonObject status = new JsonObject();
        for (Booking job : jobs) {
            if (job.getBookId() != null) {
                status.addProperty(job.getBookId(), job.getStatus());
            }
        }
        ContentValues values = new ContentValues();
        values.put("books", books.toString());
        values.put("status", status.toString());
        if (location != null) {
            JsonObject position = new JsonObject();
            position.addProperty("lat", location.getLatitude());
            position.addProperty("lng", location.getLongitude());
            values.put("location", position.toString());
        } else {
            values.putNull("location");
        }
        values.put("time", System.currentTimeMillis());
        db.insert("trackBooks", null, values);
    }
}
