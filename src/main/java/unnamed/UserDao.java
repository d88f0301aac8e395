/*
 * Stores and reads one driver's profile in the User table of an SQLCipher database, plus currency
 * rows in CurrenciesCompleted and an inbox count in UserSetting. Every write calls update with no
 * WHERE clause, so it touches all rows. The upsert methods insert only when that update changed
 * nothing, so they add a row only to an empty table, and readers take the first cursor row.
 * Passwords go through ReceiptMapper keyed on the user id plus a fixed suffix. Key languages, the
 * selected currency and the VoIP account are kept as Gson JSON text.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public final class UserDao {
    public static final UserDao INSTANCE = new UserDao();
    /**
     * Column definitions for the User table; each name must match the keys used in put and
     * getColumnIndex below, or reads and writes will miss the column. The field is not final, so
     * it can be reassigned at run time.
     */
    public static String USER_COLUMNS = "userId TEXT,gender INTEGER,firstName TEXT,lastName TEXT,isActive INTEGER,isComplete INTEGER," + "mk TEXT,username TEXT,SSAID TEXT,driverAddress TEXT,phone TEXT,countryPCode TEXT,fullPhone TEXT," + "email TEXT,avatar TEXT,driverType TEXT,d_birth_day TEXT,d_city TEXT,d_zip TEXT,d_state TEXT," + "d_idType TEXT,d_idLang TEXT,voip_account TEXT,zoneId TEXT,driverID TEXT,statusReview TEXT," + "deviceToken TEXT,language TEXT,driverLicenseNumber TEXT,companyName TEXT,fleetId TEXT," + "forceMeter INTEGER, currencySelected TEXT, keyLanguages TEXT, locationMode TEXT"
            + ", emailVerified INTEGER, companyId INTEGER, showPhone INTEGER, showEmail INTEGER, note TEXT";

    // Column definitions of the User table
    public final String getColumns() {
        return USER_COLUMNS;
    }

    /**
     * getPhoneFormat() and getDriverInfo() are dereferenced without a check, so both must be
     * non-null. This is an upsert over the whole row that writes most profile columns at once.
     */
    public final void saveUserInfo(SQLiteDatabase db, ContactInfo info) {
        ContentValues values = new ContentValues();
        values.put("phone", info.getPhoneFormat().getNumber());
        values.put("countryPCode", info.getPhoneFormat().getCountry());
        values.put("fullPhone", info.getPhoneFormat().getFull());
        CharSequence password = info.getPassword();
        // A null or empty password leaves the stored mk as it was, because update only changes the
        // columns that were put.
        if (password != null && password.length() != 0) {
            values.put("mk", ReceiptMapper.encrypt(info.getPassword(), info.getUserId() + "68686868"));
        }

        // Boolean.TRUE.equals turns null into 0, so an unknown flag is written as false.
        values.put("isActive", Boolean.TRUE.equals(info.isActive()) ? 1 : 0);
        values.put("isComplete", Boolean.TRUE.equals(info.isComplete()) ? 1 : 0);
        values.put("statusReview", info.getStatusReview());
        // emailVerified is written only when known, so null keeps the previous value.
        if (info.getEmailVerified() != null) {
            values.put("emailVerified", info.getEmailVerified() ? 1 : 0);
        }
        values.put("userId", info.getUserId());
        values.put("username", info.getUserName());
        values.put("lastName", info.getLastName());
        values.put("firstName", info.getFirstName());
        values.put("gender", info.getGender());
        // The default avatar path is never stored. Other avatars get the current time appended, so
        // each save gives a new URL string.
        // A missing avatar is not stored either, and the time a stored one carries is replaced.
        if (info.getAvatar() != null && !"images/avatar/avatarDefault.png".equals(info.getAvatar())) {
            // Example: "a.png?&amp;123" first loses its "?&amp;123" tail and then gets "?&amp;"
            // plus the current millis. The "&amp;" here is literal text that the regex must match
            // exactly.
            values.put("avatar", info.getAvatar().replaceFirst("\\?&amp;\\d+$", "") + "?&amp;" + System.currentTimeMillis());
        }

        values.put("email", info.getEmail());
        values.put("deviceToken", info.getDeviceToken());
        values.put("fleetId", info.getFleetId());
        values.put("SSAID", info.getImei());
        values.put("driverType", info.getDriverInfo().getDriverType());
        values.put("driverAddress", info.getDriverInfo().getBankAddress());
        values.put("d_birth_day", info.getDriverInfo().getDateOfBirth());
        values.put("d_city", info.getDriverInfo().getBankCity());
        values.put("d_state", info.getDriverInfo().getBankState());
        values.put("d_zip", info.getDriverInfo().getBankZip());
        values.put("d_idType", info.getDriverInfo().getIdType());
        Gson gson = new Gson();
        values.put("d_idLang", info.getDriverInfo().getIdTypeLang());
        values.put("driverID", info.getDriverInfo().getDrvId());
        List<String> zoneId = info.getDriverInfo().getZoneId();
        // Only the first zone id is kept. A null or empty list leaves the stored zoneId unchanged.
        if (zoneId != null && !zoneId.isEmpty()) {
            values.put("zoneId", zoneId.get(0));
        }

        ContactInfo.VoipAccount voipAccount = info.getVoipAccount();
        if (voipAccount != null) {
            // readUserInfo parses this JSON back into a ContactInfo.VoipAccount.
            values.put("voip_account", new Gson().toJson(voipAccount));
        }

        values.put("driverLicenseNumber", info.getDriverInfo().getDriverLicenseNumber());
        values.put("forceMeter", info.getDriverInfo().getForceMeter() ? 1 : 0);
        Company company = info.getDriverInfo().getCompany();
        // Unlike the zone, a missing company writes null and clears companyName.
        values.put("companyName", company == null ? null : company.getName());
        if (db.update("User", values, null, null) == 0) {
            db.insert("User", null, values);
        }

    }

    /**
     * Maps the current cursor row into a ContactInfo. The cursor must already be on a row and
     * contain every column read here, as SELECT * does. zoneId, language, currency, isActive,
     * isComplete, statusReview and emailVerified are not restored.
     */
    public final ContactInfo readUserInfo(Cursor cursor) {
        ContactInfo info = new ContactInfo();
        // userId is set before the password because the decryption key is built from it.
        info.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        info.setPhoneFormat(new PhoneFormat(
                cursor.getString(cursor.getColumnIndex("countryPCode")),
                cursor.getString(cursor.getColumnIndex("phone")),
                cursor.getString(cursor.getColumnIndex("fullPhone")),
                null));

        String mk = cursor.getString(cursor.getColumnIndex("mk"));
        if (mk != null && mk.length() != 0) {
            info.setPassword(ReceiptMapper.decrypt(mk, info.getUserId() + "68686868"));
        }

        info.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
        info.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
        info.setGender(cursor.getInt(cursor.getColumnIndex("gender")));

        info.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
        info.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        info.setDeviceToken(cursor.getString(cursor.getColumnIndex("deviceToken")));
        info.setFleetId(cursor.getString(cursor.getColumnIndex("fleetId")));
        info.setImei(cursor.getString(cursor.getColumnIndex("SSAID")));
        info.setUserName(cursor.getString(cursor.getColumnIndex("username")));
        // A Company is built even when companyName is null, and forceMeter is true for any value
        // above 0. The order of the constructor arguments must match getDriverInfo.
        DriverProfile driverProfile = new DriverProfile(
                cursor.getString(cursor.getColumnIndex("driverAddress")),
                cursor.getString(cursor.getColumnIndex("driverType")),
                cursor.getString(cursor.getColumnIndex("driverLicenseNumber")),
                new Company(cursor.getString(cursor.getColumnIndex("companyName"))),
                cursor.getInt(cursor.getColumnIndex("forceMeter")) > 0,
                cursor.getString(cursor.getColumnIndex("driverID")),
                cursor.getString(cursor.getColumnIndex("d_birth_day")),
                cursor.getString(cursor.getColumnIndex("d_city")),
                cursor.getString(cursor.getColumnIndex("d_state")),
                cursor.getString(cursor.getColumnIndex("d_zip")),
                cursor.getString(cursor.getColumnIndex("d_idType")),
                cursor.getString(cursor.getColumnIndex("d_idLang")));

        info.setDriverInfo(driverProfile);
        String voipJson = cursor.getString(cursor.getColumnIndex("voip_account"));
        if (voipJson != null && voipJson.length() != 0) {
            // A null or empty column leaves the VoIP account unset instead of parsing it.
            info.setVoipAccount(new Gson().fromJson(voipJson, ContactInfo.VoipAccount.class));
        }

        return info;
    }

    /**
     * Updates the row, or inserts one when the table is empty; it is only reached from
     * saveCurrencies when no currency is selected yet.
     */
    public final void insertCurrency(SQLiteDatabase database, Currency currency) {
        ContentValues values = new ContentValues();
        values.put("currencySelected", new Gson().toJson(currency));
        if (database.update("User", values, null, null) == 0) {
            database.insert("User", null, values);
        }
    }

    /**
     * Returns "en" when there is no row or when the column is null or empty.
     */
    public final String getLanguage(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT language FROM User", null);
        String language;
        if (cursor.moveToFirst()) {
            language = cursor.getString(0);
            if (language == null || language.length() == 0) {
                language = "en";
            }
        } else {
            language = "en";
        }

        cursor.close();
        return language;
    }

    /**
     * Returns null when there is no row. A null column also yields null, because Gson returns null
     * for null input.
     */
    public final List<ErrorMessage> getKeyLanguages(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT keyLanguages FROM User", null);
        List<ErrorMessage> keyLanguages;
        if (cursor.moveToFirst()) {
            String json = cursor.getString(0);
            keyLanguages = new Gson().fromJson(json, new KeyLanguageListToken().getType());
        } else {
            keyLanguages = null;
        }

        cursor.close();
        return keyLanguages;
    }

    /**
     * This partial upsert differs from saveUserInfo for missing values. A null phoneFormat or
     * password leaves those columns as they were, but null isActive or isComplete writes 0, and
     * null strings clear their columns.
     */
    public final void saveUser(SQLiteDatabase db, String userId, String deviceToken, String password, String fleetId, PhoneFormat phoneFormat, String username, String ssaid, Boolean isActive, Boolean isComplete, String statusReview) {
        ContentValues values = new ContentValues();
        if (phoneFormat != null) {
            values.put("phone", phoneFormat.getNumber());
            values.put("countryPCode", phoneFormat.getCountry());
            values.put("fullPhone", phoneFormat.getFull());
        }

        // the password is stored encrypted with the user id plus a fixed suffix as key
        if (password != null && password.length() != 0) {
            values.put("mk", ReceiptMapper.encrypt(password, userId + "68686868"));
        }

        values.put("isActive", Boolean.TRUE.equals(isActive) ? 1 : 0);
        values.put("isComplete", Boolean.TRUE.equals(isComplete) ? 1 : 0);
        values.put("statusReview", statusReview);
        values.put("userId", userId);
        values.put("username", username);
        values.put("deviceToken", deviceToken);
        values.put("fleetId", fleetId);
        values.put("SSAID", ssaid);
        if (db.update("User", values, null, null) == 0) {
            db.insert("User", null, values);
        }

    }

    /**
     * Null is ignored. With no insert fallback, nothing is stored on an empty table.
     */
    public final void updateKeyLanguages(SQLiteDatabase db, List<ErrorMessage> keyLanguages) {
        if (keyLanguages == null) {
            return;
        }
        ContentValues values = new ContentValues();

        values.put("keyLanguages", new Gson().toJson(keyLanguages));

        db.update("User", values, null, null);
    }

    public final void activateUser(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("isActive", 1);
        if (db.update("User", values, null, null) == 0) {
            db.insert("User", null, values);
        }

    }

    /**
     * The key comes from the stored userId, so it matches what getPassword uses. If no userId is
     * stored, string concatenation makes the key start with "null". This updates only, so it does
     * nothing on an empty table.
     */
    public final void updatePassword(SQLiteDatabase db, String newPW) {
        ContentValues values = new ContentValues();
        values.put("mk", ReceiptMapper.encrypt(newPW, getUserId(db) + "68686868"));
        db.update("User", values, null, null);
    }

    /**
     * False when there is no row or when userId is null or empty.
     */
    public final boolean hasUserId(SQLiteDatabase db) {
        String userId = null;
        Cursor cursor = db.rawQuery("SELECT userId FROM User", null);
        if (cursor.moveToFirst()) {
            userId = cursor.getString(0);
        }

        cursor.close();
        return !(userId == null || userId.length() == 0);
    }

    public final DriverProfile getDriverInfo(SQLiteDatabase db) {
        String query = "SELECT driverType, driverLicenseNumber, companyName, forceMeter, driverID, driverAddress, d_birth_day, d_city, d_state, d_zip, d_idType, d_idLang FROM User";
        DriverProfile driverProfile = null;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            // Indexes follow the SELECT list. For example, index 5 is driverAddress, which becomes
            // bankAddress. Reordering the query means updating every index.
            String bankAddress = cursor.getString(5);
            String driverType = cursor.getString(0);
            String driverLicenseNumber = cursor.getString(1);
            Company company = new Company(cursor.getString(2));
            boolean forceMeter = cursor.getInt(3) > 0;
            String drvId = cursor.getString(4);
            String dateOfBirth = cursor.getString(6);
            String bankCity = cursor.getString(7);
            String bankState = cursor.getString(8);
            String bankZip = cursor.getString(9);
            String idType = cursor.getString(10);
            String idTypeLang = cursor.getString(11);

            driverProfile = new DriverProfile(bankAddress, driverType, driverLicenseNumber, company, forceMeter, drvId, dateOfBirth, bankCity, bankState, bankZip, idType, idTypeLang);
        }

        cursor.close();
        return driverProfile;
    }

    public final int getLocationMode(SQLiteDatabase db) {
        // Returns 13 when there is no row or the text is empty. Non-numeric text makes parseInt
        // throw NumberFormatException.
        int locationMode = 13;
        Cursor cursor = db.rawQuery("SELECT locationMode FROM User", null);
        if (cursor.moveToFirst()) {
            String value = cursor.getString(0);
            if (value != null && value.length() != 0) {
                locationMode = Integer.parseInt(value);
            }
        }

        cursor.close();

        return locationMode;
    }

    public final Currency getSelectedCurrency(SQLiteDatabase db) {
        Currency currency = null;
        Cursor cursor = db.rawQuery("SELECT currencySelected FROM User", null);
        if (cursor.moveToFirst()) {
            String json = cursor.getString(0);
            // Null when there is no row or the column is null.
            currency = new Gson().fromJson(json, Currency.class);
        }

        cursor.close();
        return currency;
    }

    public final void updateEmail(SQLiteDatabase db, String email) {
        ContentValues values = new ContentValues();
        values.put("email", email);
        db.update("User", values, null, null);
    }

    public final void updateLanguage(SQLiteDatabase db, String language) {
        if (language == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("language", language);
        db.update("User", values, null, null);
    }

    public final void updateLocationMode(SQLiteDatabase db, Integer locationMode) {
        if (locationMode == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("locationMode", locationMode);
        db.update("User", values, null, null);
    }

    public final void updateStatusReview(SQLiteDatabase db, String status) {
        ContentValues values = new ContentValues();
        values.put("statusReview", status);
        // Only these two statuses also clear isActive; every other status leaves isActive as it
        // is.
        String[] inactiveStatuses = new String[]{"inComplete", "inProgress"};
        if (ArrayUtils.contains(inactiveStatuses, status)) {
            values.put("isActive", 0);
        }

        if (db.update("User", values, null, null) == 0) {
            db.insert("User", null, values);
        }

    }

    public final String getPassword(SQLiteDatabase db) {
        // Column 0 is mk and column 1 is userId. Null is returned when there is no row or no
        // userId, and the cursor is closed on every path before returning.
        Cursor cursor = db.rawQuery("SELECT mk,userId  FROM User", null);
        if (cursor.moveToFirst()) {
            String userId = cursor.getString(1);
            if (userId == null) {
                cursor.close();
                return null;
            }

            String mk = cursor.getString(0);
            cursor.close();
            return ReceiptMapper.decrypt(mk, userId + "68686868");
        } else {
            cursor.close();
            return null;
        }
    }

    public final String getStatusReview(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT statusReview FROM User", null);
        boolean hasRow = cursor.moveToFirst();
        // Defaults to "" rather than null when there is no row or the value is NULL.
        String statusReview = "";
        if (hasRow) {
            String value = cursor.getString(0);
            if (value != null) {
                statusReview = value;
            }
        }

        cursor.close();
        return statusReview;
    }

    public final void saveCurrencies(SQLiteDatabase db, List<Currency> currencies) {
        // The where clause "1" matches every row, so the old list is always cleared. A null or
        // empty list leaves the table empty.
        db.delete("CurrenciesCompleted", "1", null);
        // The selection is read before anything is written. Example: given [USD, EUR] with nothing
        // selected, USD becomes selected and two rows are inserted. With a selection already
        // stored, it is kept even if it is not in the new list.
        Currency selectedCurrency = getSelectedCurrency(db);
        if (!(currencies == null || currencies.isEmpty())) {
            if (selectedCurrency == null) {
                insertCurrency(db, currencies.get(0));
            }

            for (Currency cur : currencies) {
                ContentValues cv = new ContentValues();
                cv.put("C_symbol", cur.getSymbol());
                cv.put("C_iso", cur.getIso());
                db.insert("CurrenciesCompleted", null, cv);
            }

        }
    }

    public final void updateAvatar(SQLiteDatabase db, String avatar) {
        ContentValues values = new ContentValues();
        // Unlike saveUserInfo, no earlier "?&amp;" time suffix is stripped before the new one is
        // appended.
        String avatarUrl = avatar + "?&amp;" + System.currentTimeMillis();
        values.put("avatar", avatarUrl);
        db.update("User", values, null, null);
    }

    /**
     * Same upsert as insertCurrency.
     */
    public final void updateCurrency(SQLiteDatabase db, Currency currency) {
        ContentValues values = new ContentValues();
        values.put("currencySelected", new Gson().toJson(currency));
        if (db.update("User", values, null, null) == 0) {
            db.insert("User", null, values);
        }

    }

    public final void updateDriverInfo(SQLiteDatabase db, String bankAddress, String bankState, String bankZip, String bankCity, String dateOfBirth, String drvId) {
        ContentValues values = new ContentValues();
        // Null or empty values are skipped, and the update runs only when at least one column was
        // collected. An empty table stays empty.
        if (bankAddress != null && bankAddress.length() != 0) {
            values.put("driverAddress", bankAddress);
        }

        if (bankState != null && bankState.length() != 0) {
            values.put("d_state", bankState);
        }

        if (bankZip != null && bankZip.length() != 0) {
            values.put("d_zip", bankZip);
        }

        if (bankCity != null && bankCity.length() != 0) {
            values.put("d_city", bankCity);
        }

        if (dateOfBirth != null && dateOfBirth.length() != 0) {
            values.put("d_birth_day", dateOfBirth);
        }

        if (drvId != null && drvId.length() != 0) {
            values.put("driverID", drvId);
        }

        if (values.size() > 0) {
            db.update("User", values, null, null);
        }

    }

    /**
     * Takes the platform SQLiteDatabase instead of the SQLCipher one; otherwise it matches getUser
     * and returns null when there is no row.
     */
    public final ContactInfo fetchUser(android.database.sqlite.SQLiteDatabase db) {
        ContactInfo contactInfo = null;
        Cursor cursor = db.rawQuery("SELECT * FROM User", null);
        if (cursor.moveToFirst()) {
            contactInfo = this.readUserInfo(cursor);
        }

        cursor.close();
        return contactInfo;
    }

    public final ContactInfo getUser(SQLiteDatabase db) {
        ContactInfo contactInfo = null;
        Cursor cursor = db.rawQuery("SELECT * FROM User", null);
        if (cursor.moveToFirst()) {
            contactInfo = this.readUserInfo(cursor);
        }

        cursor.close();
        return contactInfo;
    }

    public final boolean isActive(SQLiteDatabase db) {
        boolean active = false;
        Cursor cursor = db.rawQuery("SELECT isActive FROM User", null);
        // False both when there is no row and when the stored value is 0.
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            active = true;
        }

        cursor.close();
        return active;
    }

    public final String getDriverType(SQLiteDatabase db) {
        String driverType = null;
        Cursor cursor = db.rawQuery("SELECT driverType from User", null);
        if (cursor.moveToFirst()) {
            driverType = cursor.getString(0);
        }

        cursor.close();
        return driverType;
    }

    public final String getZoneId(SQLiteDatabase db) {
        String zoneId = null;
        Cursor cursor = db.rawQuery("SELECT zoneId from User", null);
        if (cursor.moveToFirst()) {
            zoneId = cursor.getString(0);
        }

        cursor.close();
        return zoneId;
    }

    public final String getUserId(SQLiteDatabase db) {
        String userId = null;
        Cursor cursor = db.rawQuery("SELECT userId from User", null);
        if (cursor.moveToFirst()) {
            userId = cursor.getString(0);
        }

        cursor.close();
        return userId;
    }

    /**
     * synchronized locks the UserDao.INSTANCE monitor. Only this method and getUserIdAndFleetId
     * take it, so they exclude each other but not the other methods.
     */
    public final synchronized String getFullPhone(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT fullPhone FROM User", null);
        String fullPhone = null;
        if (cursor.moveToFirst()) {
            fullPhone = cursor.getString(0);
        }

        cursor.close();
        return fullPhone;
    }

    /**
     * Returns an empty map, not null, when there is no row; either value can be null.
     */
    public final synchronized HashMap<String, String> getUserIdAndFleetId(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT userId,fleetId from User", null);
        HashMap<String, String> map = new HashMap<>();
        if (cursor.moveToFirst()) {
            map.put("userId", cursor.getString(0));
            map.put("fleetId", cursor.getString(1));
        }

        cursor.close();
        return map;
    }

    public final String getDeviceToken(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT deviceToken FROM User", null);
        boolean hasRow = cursor.moveToFirst();
        // Defaults to "" rather than null when there is no row or the value is NULL.
        String deviceToken = "";
        if (hasRow) {
            String value = cursor.getString(0);
            if (value != null) {
                deviceToken = value;
            }
        }

        cursor.close();
        return deviceToken;
    }

    /**
     * Returns null, not an empty list, when the table has no rows. Columns are looked up by name,
     * so the SELECT order does not matter.
     */
    public final List<Currency> getCurrencies(SQLiteDatabase db) {
        ArrayList<Currency> currencies = null;
        Cursor cursor = db.rawQuery("SELECT C_iso,C_symbol FROM CurrenciesCompleted", null);
        if (cursor.moveToFirst()) {
            currencies = new ArrayList<>();

            while(!cursor.isAfterLast()) {
                Currency currency = new Currency();
                currency.setIso(cursor.getString(cursor.getColumnIndex("C_iso")));
                currency.setSymbol(cursor.getString(cursor.getColumnIndex("C_symbol")));
                currencies.add(currency);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return currencies;
    }

    public final void clearUser(SQLiteDatabase db) {
        // "1" matches every row, so the whole User table is emptied.
        db.delete("User", "1", null);
    }

    public final String getEmail(SQLiteDatabase db) {
        String email = null;
        Cursor cursor = db.rawQuery("SELECT email FROM User", null);
        if (cursor.moveToFirst()) {
            email = cursor.getString(0);
        }

        cursor.close();
        return email;
    }

    /** Whether the server marked the stored email verified. */
    public final boolean isEmailVerified(SQLiteDatabase db) {
        // Only a stored value of exactly 1 counts as verified.
        return DaoSupport.integer(db, 0, "SELECT emailVerified FROM User") == 1;
    }

    public final String getFleetCode(SQLiteDatabase db) {
        String fleetId = null;
        Cursor cursor = db.rawQuery("SELECT fleetId FROM User", null);
        if (cursor.moveToFirst()) {
            fleetId = cursor.getString(0);
        }

        cursor.close();
        return fleetId;
    }

    public final String getPhone(SQLiteDatabase db) {
        String phone = null;
        Cursor cursor = db.rawQuery("SELECT phone FROM User", null);
        if (cursor.moveToFirst()) {
            phone = cursor.getString(0);
        }

        cursor.close();
        return phone;
    }

    /**
     * The country code of the stored phone number (countryPCode), which sets how it is formatted.
     */
    public final String getPhoneFormat(SQLiteDatabase db) {
        String country = null;
        Cursor cursor = db.rawQuery("SELECT countryPCode FROM User", null);
        if (cursor.moveToFirst()) {
            country = cursor.getString(0);
        }

        cursor.close();
        return country;
    }

    public final boolean isProfileComplete(SQLiteDatabase db) {
        boolean complete = false;
        Cursor cursor = db.rawQuery("SELECT isComplete FROM User", null);
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            complete = true;
        }

        cursor.close();
        return complete;
    }

    /**
     * The number of unread inbox messages, kept in the UserSetting table; 0 when nothing is stored.
     */
    public final int getPendingCount(SQLiteDatabase db) {
        int count = 0;
        Cursor cursor = db.rawQuery("SELECT inbox FROM UserSetting", null);
        // A NULL value is checked before getInt, so it yields 0 like a missing row.
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            count = cursor.getInt(0);
        }

        cursor.close();
        return count;
    }

    /**
     * The stored key languages as a map from message key (id) to text. Entries without a key are
     * skipped; null when nothing is stored.
     */
    public final HashMap<String, String> getUserMessages(SQLiteDatabase db) {
        // A later entry with the same id overwrites an earlier one in the map.
        List<ErrorMessage> keyLanguages = getKeyLanguages(db);
        if (keyLanguages == null) {
            return null;
        }
        HashMap<String, String> messages = new HashMap<>();
        for (ErrorMessage message : keyLanguages) {
            if (message != null && message.getId() != null) {
                messages.put(message.getId(), message.getMessage());
            }
        }

        return messages;
    }

    /** null clears it. */
    public final void setCompanyId(SQLiteDatabase db, Integer companyId) {
        // This updates only, so it does nothing on an empty table.
        ContentValues values = new ContentValues();
        values.put("companyId", companyId);
        db.update("User", values, null, null);
    }

    /**
     * Only non-null arguments are written. The name is split at its first space into first and
     * last name; the country is the phone's country code.
     */
    public final void updateContact(SQLiteDatabase db, String name, String phone, String email, String address, String city, String country) {
        ContentValues values = new ContentValues();
        if (name != null) {
            String trimmed = name.trim();
            // Example: "  Ab Cd Ef " trims to "Ab Cd Ef"; the space is at index 2, giving
            // firstName "Ab" and lastName "Cd Ef". A single word gives lastName "". fullPhone is
            // not recomputed when phone or country change.
            int space = trimmed.indexOf(' ');
            values.put("firstName", space < 0 ? trimmed : trimmed.substring(0, space));
            values.put("lastName", space < 0 ? "" : trimmed.substring(space + 1).trim());
        }

        if (phone != null) {
            values.put("phone", phone);
        }

        if (email != null) {
            values.put("email", email);
        }

        if (address != null) {
            values.put("driverAddress", address);
        }

        if (city != null) {
            values.put("d_city", city);
        }

        if (country != null) {
            values.put("countryPCode", country);
        }

        if (values.size() > 0) {
            db.update("User", values, null, null);
        }

    }

    /**
     * Only non-null arguments are written; the option gives the gender.
     */
    public final void updateProfile(SQLiteDatabase db, String firstName, String lastName, String phone, String email, ProfileOption option, String address, String city, Boolean showPhone, Boolean showEmail, String note) {
        ContentValues values = new ContentValues();
        if (firstName != null) {
            values.put("firstName", firstName);
        }

        if (lastName != null) {
            values.put("lastName", lastName);
        }

        if (phone != null) {
            values.put("phone", phone);
        }

        if (email != null) {
            values.put("email", email);
        }

        // Gender is written only when both the option and its gender are present.
        if (option != null && option.getGender() != null) {
            values.put("gender", option.getGender());
        }

        if (address != null) {
            values.put("driverAddress", address);
        }

        if (city != null) {
            values.put("d_city", city);
        }

        if (showPhone != null) {
            // Booleans are stored as 1 or 0, and a null argument leaves the column unchanged.
            values.put("showPhone", showPhone ? 1 : 0);
        }

        if (showEmail != null) {
            values.put("showEmail", showEmail ? 1 : 0);
        }

        if (note != null) {
            values.put("note", note);
        }

        if (values.size() > 0) {
            db.update("User", values, null, null);
        }

    }

    /**
     * The subclass captures the generic list type at run time so Gson builds ErrorMessage
     * elements.
     */
    public static final class KeyLanguageListToken extends TypeToken<List<? extends ErrorMessage>> {
    }
}
