package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Shared reads and writes for the DAOs. Values always go in as selection arguments or
 * ContentValues. Table and column names come from the DAOs' own constants, or are checked
 * against the table's real columns first (see {@link #columns}).
 */
final class DaoSupport {

    static final Gson GSON = new Gson();

    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<>();

    private DaoSupport() {
    }

    /** The first column of the first row, or null when there is no row. */
    static String string(SQLiteDatabase db, String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The first column of the first row as a number, or null when there is no row or no value. */
    static Long number(SQLiteDatabase db, String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                return null;
            }
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    static int integer(SQLiteDatabase db, int defaultValue, String sql, String... args) {
        Long value = number(db, sql, args);
        return value == null ? defaultValue : value.intValue();
    }

    static Double decimal(SQLiteDatabase db, String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                return null;
            }
            return cursor.getDouble(0);
        } finally {
            cursor.close();
        }
    }

    /** 1, a non-zero number or "true" (any case) is true; no row or no value is false. */
    static boolean bool(SQLiteDatabase db, String sql, String... args) {
        return isTrue(string(db, sql, args));
    }

    static boolean isTrue(String value) {
        if (value == null) {
            return false;
        }
        String text = value.trim();
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        try {
            return Double.parseDouble(text) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static boolean exists(SQLiteDatabase db, String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    static int count(SQLiteDatabase db, String sql, String... args) {
        return integer(db, 0, sql, args);
    }

    /** Writes into the single row of a one-row table, inserting it when the table is empty. */
    static void upsertSingle(SQLiteDatabase db, String table, ContentValues values) {
        if (db.update(table, values, null, null) == 0) {
            db.insert(table, null, values);
        }
    }

    /** Updates the rows that match, or inserts when none did. A null key is inserted as new. */
    static void upsert(SQLiteDatabase db, String table, ContentValues values, String where, String... args) {
        for (String arg : args) {
            if (arg == null) {
                db.insert(table, null, values);
                return;
            }
        }
        if (db.update(table, values, where, args) == 0) {
            db.insert(table, null, values);
        }
    }

    static void putBoolean(ContentValues values, String column, Boolean value) {
        if (value == null) {
            values.putNull(column);
        } else {
            values.put(column, value ? 1 : 0);
        }
    }

    static String toJson(Object value) {
        return value == null ? null : GSON.toJson(value);
    }

    /** Null or empty text gives null. */
    static <T> T fromJson(String json, Type type) {
        if (json == null || json.length() == 0) {
            return null;
        }
        return GSON.fromJson(json, type);
    }

    /** The column names of a table, in order; empty when the table does not exist. */
    static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new LinkedHashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                names.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    /**
     * Row values for an object: each table column takes the field of the same name (or the field
     * named for it in aliases). Numbers, text and booleans (as 1/0) are stored as they are; enums by
     * name; any other value as Gson JSON. Columns with no matching field are left out.
     */
    static ContentValues toValues(Object item, Set<String> columns, Map<String, String> aliases) {
        ContentValues values = new ContentValues();
        Map<String, Field> fields = fields(item.getClass());
        for (String column : columns) {
            String fieldName = aliases.containsKey(column) ? aliases.get(column) : column;
            Field field = fields.get(fieldName);
            if (field == null) {
                continue;
            }
            Object value;
            try {
                value = field.get(item);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof String) {
                values.put(column, (String) value);
            } else if (value instanceof Integer || value instanceof Long || value instanceof Short
                    || value instanceof Byte) {
                values.put(column, ((Number) value).longValue());
            } else if (value instanceof Double || value instanceof Float) {
                values.put(column, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (value instanceof Enum) {
                values.put(column, ((Enum<?>) value).name());
            } else {
                values.put(column, GSON.toJson(value, field.getGenericType()));
            }
        }
        return values;
    }

    /**
     * Builds an object from the current cursor row with its no-argument constructor, then sets each
     * field that has a column of its name (or an alias). Null columns keep the field's default.
     */
    static <T> T fromCursor(Cursor cursor, Class<T> type, Map<String, String> aliases) {
        T item;
        try {
            item = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No usable constructor for " + type, e);
        }
        Map<String, Field> fields = fields(type);
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            String fieldName = aliases.containsKey(column) ? aliases.get(column) : column;
            Field field = fields.get(fieldName);
            if (field == null || cursor.isNull(i)) {
                continue;
            }
            try {
                field.set(item, read(cursor, i, field));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return item;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Cursor cursor, int index, Field field) {
        Class<?> type = field.getType();
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return isTrue(cursor.getString(index));
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<? extends Enum>) type, cursor.getString(index));
        }
        return fromJson(cursor.getString(index), field.getGenericType());
    }

    /** Instance fields by name, including inherited ones; the nearest declaration wins. */
    private static synchronized Map<String, Field> fields(Class<?> type) {
        Map<String, Field> fields = FIELDS.get(type);
        if (fields == null) {
            fields = new HashMap<>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isSynthetic() || fields.containsKey(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                }
            }
            FIELDS.put(type, fields);
        }
        return fields;
    }
}
