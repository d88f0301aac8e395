package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Intercity trips, one Trip row per tripId. IntercityTrip's fields are the table's columns; the
 * estimate and the booking ids are kept as JSON.
 */
public final class TripDao {

    private static final String TRIP = "Trip";

    private TripDao() {
    }

    /** Updates the stored trip with the same id, or inserts it. */
    public static void saveTrip(SQLiteDatabase db, IntercityTrip trip) {
        DaoSupport.upsert(db, TRIP, values(db, trip), "tripId = ?", trip.getTripId());
    }

    /** Updates the stored trip with the same id; a trip that is not stored is not added. */
    public static void updateTrip(SQLiteDatabase db, IntercityTrip trip) {
        if (trip.getTripId() == null) {
            return;
        }
        db.update(TRIP, values(db, trip), "tripId = ?", new String[]{trip.getTripId()});
    }

    /** Replaces all stored trips; null leaves none. */
    public static void saveTrips(SQLiteDatabase db, List<IntercityTrip> trips) {
        db.beginTransaction();
        try {
            db.delete(TRIP, "1", null);
            if (trips != null) {
                Set<String> columns = DaoSupport.columns(db, TRIP);
                for (IntercityTrip trip : trips) {
                    db.insert(TRIP, null, DaoSupport.toValues(trip, columns, Collections.<String, String>emptyMap()));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void setTripStatus(SQLiteDatabase db, String tripId, IntercityTrip.Status status) {
        ContentValues values = new ContentValues();
        values.put("status", status.getCode());
        db.update(TRIP, values, "tripId = ?", new String[]{tripId});
    }

    public static IntercityTrip getTripItem(SQLiteDatabase db, String id) {
        List<IntercityTrip> trips = query(db, "SELECT * FROM Trip WHERE tripId = ?", id);
        return trips == null ? null : trips.get(0);
    }

    /** The started trip (the earliest, if several). */
    public static IntercityTrip getCurrentTrip(SQLiteDatabase db) {
        List<IntercityTrip> trips = query(db, "SELECT * FROM Trip WHERE status = ? ORDER BY startTime LIMIT 1",
                String.valueOf(IntercityTrip.Status.STARTED.getCode()));
        return trips == null ? null : trips.get(0);
    }

    /** By start time; null when the page is empty. */
    public static List<IntercityTrip> getTripsPage(SQLiteDatabase db, int limit, int offset) {
        return query(db, "SELECT * FROM Trip ORDER BY startTime LIMIT CAST(? AS INTEGER) OFFSET CAST(? AS INTEGER)",
                String.valueOf(limit), String.valueOf(offset));
    }

    /** Confirmed and started trips, by start time; null when none. */
    public static List<IntercityTrip> getActiveTrips(SQLiteDatabase db) {
        return query(db, "SELECT * FROM Trip WHERE status IN (?, ?) ORDER BY startTime",
                String.valueOf(IntercityTrip.Status.CONFIRMED.getCode()),
                String.valueOf(IntercityTrip.Status.STARTED.getCode()));
    }

    public static int getTripCount(SQLiteDatabase db) {
        return DaoSupport.count(db, "SELECT COUNT(*) FROM Trip");
    }

    public static void removeTrip(SQLiteDatabase db, String tripId) {
        db.delete(TRIP, "tripId = ?", new String[]{tripId});
    }

    public static void clear(SQLiteDatabase db) {
        db.delete(TRIP, "1", null);
    }

    private static ContentValues values(SQLiteDatabase db, IntercityTrip trip) {
        return DaoSupport.toValues(trip, DaoSupport.columns(db, TRIP), Collections.<String, String>emptyMap());
    }

    /** null when nothing matches. */
    private static List<IntercityTrip> query(SQLiteDatabase db, String sql, String... args) {
        List<IntercityTrip> trips = null;
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            if (trips == null) {
                trips = new ArrayList<>();
            }
            trips.add(DaoSupport.fromCursor(cursor, IntercityTrip.class, Collections.<String, String>emptyMap()));
        }
        cursor.close();
        return trips;
    }
}
