package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * App and session settings. They live in the single-row device table (server addresses, fleet
 * code, tokens, switches), with a few read from FleetInfo (the fleet's service types and app
 * settings), UserSetting (inbox and booking versions), Trip and trackLocation.
 */
public final class SettingsDao {

    private static final String DEVICE = "device";

    private static final Type SERVICES = new TypeToken<ArrayList<AdditionalService>>() {
    }.getType();

    private SettingsDao() {
    }

    // ---- clearing

    /** Forgets the signed-in account: user name, phone, country, ID card and sign-up state. */
    public static void clearAccount(SQLiteDatabase db) {
        clear(db, "userName", "phone_number", "country", "card_ID", "p_reg_by", "p_verify", "toggle_password",
                "autoRegister");
    }

    /** Forgets the session: tokens and their expiry, book-off time, queue position and switch. */
    public static void clearSession(SQLiteDatabase db) {
        clear(db, "tokenResponse", "expiredAccessToken", "expiredToken", "expire", "fleetToken", "bookOffTime",
                "swStatus");
    }

    /** Forgets the chosen server and its addresses. */
    public static void clearServer(SQLiteDatabase db) {
        clear(db, "Queue_index", "urlDispatch", "server_name", "server_image", "server_sign_up_new",
                "server_sign_up", "server_sign_up_completed", "server_report", "server_menu_api",
                "server_location", "client_secret", "tokenMapProvider", "reset_config");
    }

    /** Forgets the fleet: its code and country on the device row, and every fleet table. */
    public static void clearFleet(SQLiteDatabase db) {
        clear(db, "fleetId", "FCountry", "FCountryCode", "zones", "globalZones", "SOSNumber", "signUpModule",
                "showSignUpLink", "termModel");
        db.delete("FleetInfo", "1", null);
        db.delete("FleetSetting", "1", null);
        db.delete("PaymentMethod", "1", null);
        db.delete("Currencies", "1", null);
        db.delete("CurrenciesFleet", "1", null);
    }

    /** Removes the device row, so every setting here goes back to its default. */
    public static void reset(SQLiteDatabase db) {
        db.delete(DEVICE, "1", null);
    }

    // ---- account

    public static void setUsername(SQLiteDatabase db, String username) {
        put(db, "userName", username);
    }

    public static void setLoggedIn(SQLiteDatabase db, boolean loggedIn) {
        put(db, "isActive", loggedIn ? 1 : 0);
    }

    /** The first login asks for a new password (toggle_password). */
    public static boolean isFirstLogin(SQLiteDatabase db) {
        return flag(db, "toggle_password");
    }

    public static void setFirstLogin(SQLiteDatabase db, boolean firstLogin) {
        put(db, "toggle_password", firstLogin ? 1 : 0);
    }

    public static void setMode(SQLiteDatabase db, int mode) {
        put(db, "p_setting", mode);
    }

    public static void setFleetCode(SQLiteDatabase db, String fleetCode) {
        put(db, "fleetId", fleetCode);
    }

    /** The fleet code with the fleet's country and country code; null with no device row. */
    public static String[] getFleetCodes(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT fleetId, FCountry, FCountryCode FROM device", null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)};
        } finally {
            cursor.close();
        }
    }

    public static void setPhoneNumber(SQLiteDatabase db, String phoneNumber, String country) {
        ContentValues values = new ContentValues();
        values.put("phone_number", phoneNumber);
        values.put("country", country);
        DaoSupport.upsertSingle(db, DEVICE, values);
    }

    public static void setNumber(SQLiteDatabase db, String number) {
        put(db, "phone_number", number);
    }

    public static String getDriverPhone(SQLiteDatabase db) {
        return text(db, "phone_number");
    }

    public static String getDriverRegion(SQLiteDatabase db) {
        return text(db, "country");
    }

    /**
     * Writes the driver's details to the User row (driverId is the driver's ID number) and the
     * vehicle to the Operation row. Null values are not written.
     */
    public static void setDriverDetails(SQLiteDatabase db, String firstName, String lastName, String driverId,
                                        String phone, String email, String avatar, String vehicle) {
        ContentValues values = new ContentValues();
        putIfSet(values, "firstName", firstName);
        putIfSet(values, "lastName", lastName);
        putIfSet(values, "driverID", driverId);
        putIfSet(values, "phone", phone);
        putIfSet(values, "email", email);
        putIfSet(values, "avatar", avatar);
        if (values.size() > 0) {
            DaoSupport.upsertSingle(db, "User", values);
        }
        if (vehicle != null) {
            ContentValues operation = new ContentValues();
            operation.put("V_TYPE", vehicle);
            DaoSupport.upsertSingle(db, "Operation", operation);
        }
    }

    public static String getDriverAvatar(SQLiteDatabase db) {
        return DaoSupport.string(db, "SELECT avatar FROM User");
    }

    // ---- servers

    /**
     * Stores the chosen server: its dispatch address, name, fleet, type (kept as the server index),
     * location and report addresses, client secret, sign-up page and app key (fleetToken). isDefault
     * has no column and is not kept.
     */
    public static void saveServer(SQLiteDatabase db, String server, String serverName, String fleetId, int serverType,
                                  Boolean isDefault, String location, String report, String clientSecret,
                                  String signUp, String appKey) {
        ContentValues values = new ContentValues();
        values.put("urlDispatch", server);
        values.put("server_name", serverName);
        values.put("fleetId", fleetId);
        values.put("Queue_index", serverType);
        values.put("server_location", location);
        values.put("server_report", report);
        values.put("client_secret", clientSecret);
        values.put("server_sign_up", signUp);
        values.put("fleetToken", appKey);
        DaoSupport.upsertSingle(db, DEVICE, values);
    }

    /**
     * Stores what the server returned for a fleet code; a null fleet code keeps the stored one, and an
     * address the reply leaves out keeps the one stored (the remote config's).
     */
    public static void saveServerResponse(SQLiteDatabase db, String fleetCode, String server, ServerResponse response) {
        ContentValues values = new ContentValues();
        if (fleetCode != null) {
            values.put("fleetId", fleetCode);
        }
        values.put("urlDispatch", server);
        values.put("server_name", response.getName());
        values.put("server_image", response.getImage());
        putIfSet(values, "server_sign_up", response.getSignUp());
        putIfSet(values, "server_sign_up_new", response.getSignUpNew());
        putIfSet(values, "server_sign_up_completed", response.getSignUpCompleted());
        putIfSet(values, "server_menu_api", response.getMenuApi());
        putIfSet(values, "server_report", response.getReport());
        putIfSet(values, "server_location", response.getLocation());
        DaoSupport.upsertSingle(db, DEVICE, values);
    }

    /**
     * Stores the remote server configuration. dispatchv2 and the nested domain have no column and are
     * not kept; a null config changes nothing.
     */
    public static void saveServerSettings(SQLiteDatabase db, ServerRemoteConfig settings) {
        if (settings == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("urlDispatch", settings.getDispatch());
        values.put("server_location", settings.getMap());
        values.put("server_report", settings.getReport());
        values.put("server_sign_up", settings.getDriver_signup());
        values.put("server_menu_api", settings.getServerMenu());
        values.put("server_sign_up_new", settings.getProviderSignUp());
        values.put("server_sign_up_completed", settings.getProviderComplete());
        values.put("reset_config", settings.getReset() ? 1 : 0);
        DaoSupport.upsertSingle(db, DEVICE, values);
    }

    /** The remote server configuration as stored by saveServerSettings; null with no device row. */
    public static ServerRemoteConfig getRemoteConfig(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT urlDispatch, server_location, server_report, server_sign_up,"
                + " server_menu_api, server_sign_up_new, server_sign_up_completed, reset_config FROM device", null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new ServerRemoteConfig(null, null, cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getInt(7) > 0);
        } finally {
            cursor.close();
        }
    }

    public static void setSelectedServer(SQLiteDatabase db, String id) {
        put(db, "urlDispatch", id);
    }

    /** The dispatch (socket) server address. */
    public static String getStatusCode(SQLiteDatabase db) {
        return text(db, "urlDispatch");
    }

    public static String getServerAddress(SQLiteDatabase db) {
        return text(db, "server_location");
    }

    public static String getServerName(SQLiteDatabase db) {
        return text(db, "server_name");
    }

    /** The job-alert sound the driver chose (device.ringtone): 1, the default sound, when none is stored. */
    public static int getRingtone(SQLiteDatabase db) {
        return DaoSupport.integer(db, 1, "SELECT ringtone FROM device");
    }

    public static void setRingtone(SQLiteDatabase db, int ringtone) {
        put(db, "ringtone", ringtone);
    }

    public static int getServerIndex(SQLiteDatabase db) {
        return DaoSupport.integer(db, 0, "SELECT Queue_index FROM device");
    }

    public static void setServerIndex(SQLiteDatabase db, int index) {
        put(db, "Queue_index", index);
    }

    /** The server's configuration version (is_config_change); 0 when none. */
    public static int getServerVersion(SQLiteDatabase db) {
        return DaoSupport.integer(db, 0, "SELECT is_config_change FROM device");
    }

    public static void setTokenMapProvider(SQLiteDatabase db, String tokenMapProvider) {
        put(db, "tokenMapProvider", tokenMapProvider);
    }

    /** The access token of the token response stored by setTokenResponse; null with none. */
    public static String getAccessToken(SQLiteDatabase db) {
        String json = text(db, "tokenResponse");
        if (json == null || json.isEmpty()) {
            return null;
        }
        TokenResponse response = new Gson().fromJson(json, TokenResponse.class);
        return response == null ? null : response.getAccessToken();
    }

    public static void setTokenResponse(SQLiteDatabase db, String json) {
        put(db, "tokenResponse", json);
    }

    /** How the driver signs in (p_reg_by): 1 with user name and password. */
    public static int getLoginType(SQLiteDatabase db) {
        return DaoSupport.integer(db, 0, "SELECT p_reg_by FROM device");
    }

    /** Stores how the driver signs in (p_reg_by): 1 with user name and password. */
    public static void setLoginType(SQLiteDatabase db, int loginType) {
        put(db, "p_reg_by", loginType);
    }

    /** The fleet code and the client secret that the token request sends. */
    public static String[] getClientCredentials(SQLiteDatabase db) {
        return new String[]{text(db, "fleetId"), text(db, "client_secret")};
    }

    public static void setGlobalZones(SQLiteDatabase db, List<?> zones) {
        put(db, "globalZones", new Gson().toJson(zones));
    }

    /** The hosts of the stored remote config: dispatch (API and socket), menu and report servers. */
    public static String getHost(SQLiteDatabase db, String column) {
        return text(db, column);
    }

    public static String getTripToken(SQLiteDatabase db) {
        return text(db, "fleetToken");
    }

    /** Stores the image server settings as one JSON object in server_image. */
    public static void setImages(SQLiteDatabase db, String imagesUrl, Boolean enabled, String imagesHost,
                                 String imagesKey) {
        JsonObject images = new JsonObject();
        images.addProperty("url", imagesUrl);
        images.addProperty("enabled", enabled);
        images.addProperty("host", imagesHost);
        images.addProperty("key", imagesKey);
        put(db, "server_image", images.toString());
    }

    // ---- switches and reminders

    public static boolean isOnlineMode(SQLiteDatabase db) {
        return flag(db, "swStatus");
    }

    public static void setOnlineFlag(SQLiteDatabase db, boolean online) {
        put(db, "swStatus", online ? 1 : 0);
    }

    public static boolean isRemindEnabled(SQLiteDatabase db) {
        return flag(db, "remided");
    }

    public static void setRemindCount(SQLiteDatabase db, boolean enabled) {
        put(db, "remided", enabled ? 1 : 0);
    }

    /** The fleet's reminder choices (FleetInfo.localNotify). */
    public static String[] getRemindOptions(SQLiteDatabase db) {
        List<String> options = DaoSupport.fromJson(DaoSupport.string(db, "SELECT localNotify FROM FleetInfo"),
                new TypeToken<List<String>>() {
                }.getType());
        return options == null ? null : options.toArray(new String[0]);
    }

    public static void setDriverTimeout(SQLiteDatabase db, int timeout) {
        put(db, "expire", timeout);
    }

    /** New marketplace jobs waiting for the driver (notifyMarket). */
    public static int getPendingTripCount(SQLiteDatabase db) {
        return DaoSupport.integer(db, 0, "SELECT notifyMarket FROM device");
    }

    public static void setAddition(SQLiteDatabase db, String addition) {
        put(db, "termModel", addition);
    }

    public static String getAdditionalInfoText(SQLiteDatabase db) {
        return text(db, "termModel");
    }

    /** Chat is off unless the fleet's general settings allow it. */
    public static boolean isChatDisabled(SQLiteDatabase db) {
        return !Boolean.TRUE.equals(ConfigDao.general(db).getAllowChat());
    }

    public static void setChatDisabled(SQLiteDatabase db, boolean disabled) {
        Config.AppSettings settings = ConfigDao.general(db);
        settings.setAllowChat(!disabled);
        ConfigDao.putGeneral(db, settings);
    }

    public static boolean isDriverDisplay(SQLiteDatabase db) {
        return Boolean.TRUE.equals(ConfigDao.general(db).getDriverDisplay());
    }

    public static boolean isPaymentAlertOn(SQLiteDatabase db) {
        return Boolean.TRUE.equals(ConfigDao.general(db).getPaymentAlert());
    }

    /** The driver has a rating to show (Operation.rating). */
    public static boolean isRatingShown(SQLiteDatabase db) {
        String rating = DaoSupport.string(db, "SELECT rating FROM Operation");
        return rating != null && rating.length() != 0;
    }

    /** There are unread inbox messages (UserSetting.inbox). */
    public static boolean isUnread(SQLiteDatabase db) {
        return getUnreadCount(db) > 0;
    }

    /** The booking data version (UserSetting.operation); 0 when none. */
    public static int getBookingVersion(SQLiteDatabase db) {
        return DaoSupport.integer(db, 0, "SELECT operation FROM UserSetting");
    }

    public static int getBookingCount(SQLiteDatabase db) {
        return DaoSupport.count(db, "SELECT COUNT(*) FROM Book");
    }

    /** The last stored driver position as "lat,lng". */
    public static String getLastSeenLocation(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT lat, lng FROM trackLocation ORDER BY time DESC LIMIT 1", null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getDouble(0) + "," + cursor.getDouble(1);
        } finally {
            cursor.close();
        }
    }

    // ---- the trip that starts first

    public static String getTripLabel(SQLiteDatabase db) {
        return DaoSupport.string(db, "SELECT tripType FROM Trip ORDER BY startTime LIMIT 1");
    }

    /** "from zone - to zone" of the trip that starts first. */
    public static String getRouteLabel(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT routeFromZoneName, routeToZoneName FROM Trip ORDER BY startTime LIMIT 1",
                null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(0) + " - " + cursor.getString(1);
        } finally {
            cursor.close();
        }
    }

    public static String getTripRouteInfo(SQLiteDatabase db) {
        return DaoSupport.string(db, "SELECT route FROM Trip ORDER BY startTime LIMIT 1");
    }

    // ---- fleet services and app settings (FleetInfo)

    public static void setAdditionalServices(SQLiteDatabase db, ArrayList<AdditionalService> list) {
        ConfigDao.putFleet(db, "serviceTypes", DaoSupport.toJson(list));
    }

    public static ArrayList<AdditionalService> getAdditionalServices(SQLiteDatabase db) {
        return DaoSupport.fromJson(DaoSupport.string(db, "SELECT serviceTypes FROM FleetInfo"), SERVICES);
    }

    public static String[] getAdditionalServiceNames(SQLiteDatabase db) {
        ArrayList<AdditionalService> services = getAdditionalServices(db);
        if (services == null) {
            return null;
        }
        String[] names = new String[services.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = services.get(i).getName();
        }
        return names;
    }

    /** The service ids. */
    public static String[] getServicesInfo(SQLiteDatabase db) {
        ArrayList<AdditionalService> services = getAdditionalServices(db);
        if (services == null) {
            return null;
        }
        String[] ids = new String[services.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = services.get(i).getId();
        }
        return ids;
    }

    /** The service names joined with ", ". */
    public static String getServiceNames(SQLiteDatabase db) {
        String[] names = getAdditionalServiceNames(db);
        if (names == null) {
            return null;
        }
        StringBuilder joined = new StringBuilder();
        for (String name : names) {
            if (name == null || name.length() == 0) {
                continue;
            }
            if (joined.length() > 0) {
                joined.append(", ");
            }
            joined.append(name);
        }
        return joined.toString();
    }

    /** The first service's name. */
    public static String getServiceName(SQLiteDatabase db) {
        String[] names = getAdditionalServiceNames(db);
        return names == null || names.length == 0 ? null : names[0];
    }

    public static void saveAppSettings(SQLiteDatabase db, AppSettings settings) {
        ConfigDao.putFleet(db, "drvApp", DaoSupport.toJson(settings));
    }

    public static AppSettings getAppSettings(SQLiteDatabase db) {
        return DaoSupport.fromJson(DaoSupport.string(db, "SELECT drvApp FROM FleetInfo"), AppSettings.class);
    }

    public static String getVersionName(SQLiteDatabase db) {
        AppSettings settings = getAppSettings(db);
        return settings == null ? null : settings.getVersionName();
    }

    public static String getVersionInfo(SQLiteDatabase db) {
        AppSettings settings = getAppSettings(db);
        return settings == null ? null : settings.getVersionInfo();
    }

    // ---- the home screen

    /** The driver is signed in (device.isActive, written by setLoggedIn). */
    public static boolean isLoggedIn(SQLiteDatabase db) {
        return flag(db, "isActive");
    }

    /** The step of the queue range the driver was last told of. */
    public static void setQueueRange(SQLiteDatabase db, int range) {
        put(db, "queue_range", range);
    }

    public static int getUnreadCount(SQLiteDatabase db) {
        return DaoSupport.integer(db, 0, "SELECT inbox FROM UserSetting");
    }

    /** The unread inbox count (UserSetting.inbox, read by isUnread). */
    public static void setUnreadCount(SQLiteDatabase db, int count) {
        ContentValues values = new ContentValues();
        values.put("inbox", count);
        DaoSupport.upsertSingle(db, "UserSetting", values);
    }

    // ---- helpers

    private static String text(SQLiteDatabase db, String column) {
        return DaoSupport.string(db, "SELECT " + column + " FROM device");
    }

    private static boolean flag(SQLiteDatabase db, String column) {
        return DaoSupport.bool(db, "SELECT " + column + " FROM device");
    }

    private static void put(SQLiteDatabase db, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        DaoSupport.upsertSingle(db, DEVICE, values);
    }

    private static void put(SQLiteDatabase db, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        DaoSupport.upsertSingle(db, DEVICE, values);
    }

    private static void putIfSet(ContentValues values, String column, String value) {
        if (value != null) {
            values.put(column, value);
        }
    }

    /** Sets the given device columns to null; nothing happens when there is no device row. */
    private static void clear(SQLiteDatabase db, String... columns) {
        ContentValues values = new ContentValues();
        for (String column : columns) {
            values.putNull(column);
        }
        db.update(DEVICE, values, null, null);
    }
}
