package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the older, unencrypted "device.db" so the fleet code kept in its device table can be moved
 * to the encrypted store. The file is deleted after the migration, so the version is never
 * upgraded.
 */
public final class LegacyDeviceDbHelper extends SQLiteOpenHelper {

    public LegacyDeviceDbHelper(Context context) {
        super(context, "device.db", null, 1);
    }

    /**
     * The fleet code (device.fleetId); null when the old file has no device table or no row.
     */
    public static String getFleetCode(SQLiteDatabase db) {
        Cursor cursor;
        try {
            cursor = db.rawQuery("SELECT fleetId FROM device", null);
        } catch (SQLiteException e) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS device (fleetId TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
