/*
 * Reads and writes the driver's RvsSetting as JSON in the app_rv_rm column of the device table.
 * setRvsEnabled and setTimeout each read the stored setting, starting from a fresh RvsSetting when
 * none is stored, change one field and write the whole object back, so the other fields keep their
 * values. getTimeout and getHeatMapSetting fall back to 0 and false when nothing is stored.
 */
package unnamed;

import android.content.ContentValues;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The driver's reservation-offer settings (RvsSetting), kept as JSON in the device row's
 * app_rv_rm column.
 */
public final class RvsDao {

    private RvsDao() {
    }

    public static RvsSetting getRvsSetting(SQLiteDatabase db) {
        return DaoSupport.fromJson(DaoSupport.string(db, "SELECT app_rv_rm FROM device"), RvsSetting.class);
    }

    public static void setRvsSetting(SQLiteDatabase db, RvsSetting rvsSetting) {
        ContentValues values = new ContentValues();
        values.put("app_rv_rm", DaoSupport.toJson(rvsSetting));
        DaoSupport.upsertSingle(db, "device", values);
    }

    public static void clear(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.putNull("app_rv_rm");
        // This updates every device row and adds none when the table is empty.
        db.update("device", values, null, null);
    }

    public static void setRvsEnabled(SQLiteDatabase db, boolean enabled) {
        RvsSetting setting = orNew(getRvsSetting(db));
        setting.setEnabled(enabled);
        setRvsSetting(db, setting);
    }

    /** The chosen timeout; 0 when none. */
    public static int getTimeout(SQLiteDatabase db) {
        RvsSetting setting = getRvsSetting(db);
        return setting == null ? 0 : setting.getTimeout();
    }

    public static void setTimeout(SQLiteDatabase db, int timeout) {
        RvsSetting setting = orNew(getRvsSetting(db));
        setting.setTimeout(timeout);
        setRvsSetting(db, setting);
    }

    public static boolean getHeatMapSetting(SQLiteDatabase db) {
        RvsSetting setting = getRvsSetting(db);
        return setting != null && setting.getHeatMap();
    }

    /**
     * Gives the setters a default RvsSetting, so a first write does not fail on null.
     */
    private static RvsSetting orNew(RvsSetting setting) {
        return setting == null ? new RvsSetting() : setting;
    }
}
