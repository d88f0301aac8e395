package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Opens the older, unencrypted "QUp.db" so its User row can be moved to the encrypted store. The
 * file is only read for the migration and deleted afterwards, so the version is never upgraded;
 * on open, any User column that the old file lacks is added (empty), so the row reads like a
 * current one.
 */
public final class LegacyQUpDbHelper extends SQLiteOpenHelper {

    public LegacyQUpDbHelper(Context context) {
        super(context, "QUp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS User (" + UserDao.INSTANCE.getColumns() + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (db.isReadOnly()) {
            return;
        }
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(User)", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
            }
        } finally {
            cursor.close();
        }
        if (existing.isEmpty()) {
            onCreate(db);
            return;
        }
        for (String definition : UserDao.INSTANCE.getColumns().split(",")) {
            String trimmed = definition.trim();
            String name = trimmed.split("\\s+")[0];
            if (trimmed.length() != 0 && !existing.contains(name.toLowerCase(Locale.US))) {
                db.execSQL("ALTER TABLE User ADD COLUMN " + trimmed);
            }
        }
    }
}
