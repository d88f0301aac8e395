package unnamed;

import android.database.Cursor;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Brings a table up to a column list such as "name TEXT, time LONG, ringtone INTEGER DEFAULT 1":
 * creates the table when it is missing and adds each column it lacks. Existing columns and their
 * data are kept. The table name and column list are the callers' own schema constants.
 */
public final class DbColumnHelper {

    private DbColumnHelper() {
    }

    public static void ensureColumns(SQLiteDatabase db, String table, String columns) {
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
            }
        } finally {
            cursor.close();
        }
        if (existing.isEmpty()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
            return;
        }
        for (String definition : columns.split(",")) {
            String trimmed = definition.trim();
            if (trimmed.length() == 0) {
                continue;
            }
            String name = trimmed.split("\\s+")[0];
            if (!existing.contains(name.toLowerCase(Locale.US))) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + trimmed);
                existing.add(name.toLowerCase(Locale.US));
            }
        }
    }
}
