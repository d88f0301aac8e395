/*
 * Static helpers read and write the fleet configuration on a database the caller passes in; none
 * of them opens or closes it or wraps writes in a transaction. Most readers select one FleetInfo
 * column through fleetText or fleetFlag. For nested settings, they parse the JSON back with
 * DaoSupport.fromJson and the class or TypeToken that matches what saveConfig or a setter wrote.
 * The general settings take a read-modify-write path: general loads the stored AppSettings or an
 * empty one, a setter changes one field, and putGeneral writes the whole object back. Two such
 * writes must therefore run one after the other to keep both changes.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The fleet configuration. It lives in the single-row FleetInfo table: one column per setting, with
 * JSON for nested objects, and the fleet's general settings (Config.AppSettings) as JSON in the
 * generalSetting column. The fleet's currencies are in Currencies and CurrenciesFleet, its payment
 * methods in PaymentMethod, its fare switches in FleetSetting. A few answers come from the
 * driver's state: Operation (status, time zone), Trip, the device row and UserSetting.
 */
public final class ConfigDao {

    /**
     * The table name used by the FleetInfo writers through upsertSingle; the readers spell
     * FleetInfo in their SQL text.
     */
    private static final String FLEET = "FleetInfo";

    /**
     * Gson type tokens, built once, for the generic JSON columns. The anonymous subclass keeps the
     * list's element type, which a plain class literal would lose.
     */
    private static final Type CONFIG_ITEMS = new TypeToken<List<ConfigItem>>() {
    }.getType();
    /**
     * Heat-map surcharges keyed by a long cell number; getSurchargeValue parses its text key to a
     * long so the lookup matches these keys.
     */
    private static final Type SURCHARGES = new TypeToken<HashMap<Long, Double>>() {
    }.getType();

    /**
     * Only static methods; no instance is ever made.
     */
    private ConfigDao() {
    }

    // ---- whole config

    /**
     * Writes the fleet's settings into FleetInfo and its currencies into Currencies and
     * CurrenciesFleet. Columns the config does not carry (for example the heat map or the service
     * types) keep their values. A null config changes nothing.
     */
    public static void saveConfig(SQLiteDatabase db, Config config) {
        // Returning here also leaves Currencies and CurrenciesFleet untouched. A config whose
        // currency fields are null instead empties both tables below.
        if (config == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("fleetId", config.getFleetId());
        values.put("name", config.getName());
        values.put("phone", config.getPhone());
        values.put("website", config.getWebsite());
        values.put("unitDistance", config.getUnitDistance());
        DaoSupport.putBoolean(values, "format24Hour", config.getFormat24Hour());
        DaoSupport.putBoolean(values, "accept", config.getAccept());
        values.put("staticKey", config.getStaticKey());
        values.put("staticKeyQUp", config.getStaticKeyQUp());
        values.put("googleKey", config.getGoogleKey());
        DaoSupport.putBoolean(values, "showFare", config.getShowFare());
        DaoSupport.putBoolean(values, "drvRating", config.getDrvRating());
        DaoSupport.putBoolean(values, "switchMap", config.getSwitchMap());
        DaoSupport.putBoolean(values, "googleAddress", config.getGoogleAddress());
        DaoSupport.putBoolean(values, "multipleOptions", config.getMultipleOptions());
        values.put("maxDispatchDistance", config.getMaxDispatchDistance());
        values.put("additionalFees", config.getAdditionalFees());
        DaoSupport.putBoolean(values, "paymentLimit", config.getPaymentLimit());
        DaoSupport.putBoolean(values, "intercityActive", config.getIntercityActive());
        DaoSupport.putBoolean(values, "transportActive", config.getTransportActive());
        // These columns keep the server's snake_case names. isAnyTripAvailable and isRemoteEnabled
        // query these exact names, so a rename must change both places.
        DaoSupport.putBoolean(values, "delivery_fleet", config.getDeliveryFleet());
        DaoSupport.putBoolean(values, "food_fleet", config.getFoodFleet());
        DaoSupport.putBoolean(values, "mart_fleet", config.getMartFleet());
        DaoSupport.putBoolean(values, "marketplace_fleet", config.getMarketplaceFleet());
        values.put("translation_setting", config.getTranslationSetting());
        // Nested objects and lists are stored as JSON text. Each has a matching reader below:
        // rounding in getRoundingOptions, aboutSetting in getCompanyInfo, limitDistanceArrived in
        // getDistanceRule, and so on.
        values.put("rounding", DaoSupport.toJson(config.getRounding()));
        values.put("aboutSetting", DaoSupport.toJson(config.getAboutSetting()));
        values.put("appShortcuts", DaoSupport.toJson(config.getAppShortcuts()));
        values.put("limitDistanceArrived", DaoSupport.toJson(config.getLimitDistanceArrived()));
        values.put("UrlFounderFund", config.getUrlFounderFund());
        values.put("faceMaskAuth", DaoSupport.toJson(config.getFaceMaskAuth()));
        values.put("cancelWOD", DaoSupport.toJson(config.getCancelWOD()));
        values.put("documentMenu", DaoSupport.toJson(config.getDocumentMenu()));
        values.put("localNotify", DaoSupport.toJson(config.getLocalNotify()));
        // The whole AppSettings object goes into one column. A save therefore replaces any field
        // changed locally through setAutoAccept, updateSettings or the other general setters.
        values.put("generalSetting", DaoSupport.toJson(config.getGeneralSetting()));
        values.put("referralModel", DaoSupport.toJson(config.getReferralModel()));
        values.put("referralDomain", config.getReferralDomain());
        DaoSupport.putBoolean(values, "referralEnable", config.getReferralEnable());
        // The subscription goes under the referralActive column, the one getSubscription reads
        // back.
        values.put("referralActive", DaoSupport.toJson(config.getSubscription()));
        values.put("banking_setting", DaoSupport.toJson(config.getBankingSetting()));
        values.put("cash_wallet_setting", DaoSupport.toJson(config.getCashWalletSetting()));
        values.put("eventSetting", DaoSupport.toJson(config.getEventSetting()));
        DaoSupport.putBoolean(values, "driverSettlement", config.getDriverSettlement());
        // From here on isFirstRun returns false, since it only checks that a FleetInfo row exists.
        DaoSupport.upsertSingle(db, FLEET, values);

        // The where clause "1" matches every row, so the list is replaced, not merged.
        db.delete("Currencies", "1", null);
        if (config.getCurrencies() != null) {
            for (Currency currency : config.getCurrencies()) {
                ContentValues cv = new ContentValues();
                cv.put("C_symbol", currency.getSymbol());
                cv.put("C_iso", currency.getIso());
                db.insert("Currencies", null, cv);
            }
        }
        // The fleet's own currency is replaced the same way: at most one row is stored, and
        // getCurrencyCode reads it.
        db.delete("CurrenciesFleet", "1", null);
        if (config.getCurrency() != null) {
            ContentValues cv = new ContentValues();
            cv.put("C_symbol_fleet", config.getCurrency().getSymbol());
            cv.put("C_iso_fleet", config.getCurrency().getIso());
            db.insert("CurrenciesFleet", null, cv);
        }
    }

    /** True while no fleet configuration has been saved. */
    public static boolean isFirstRun(SQLiteDatabase db) {
        // Checks for a row, not its content: a saved config whose fields are all null still counts
        // as saved.
        return !DaoSupport.exists(db, "SELECT 1 FROM FleetInfo");
    }

    /** The fleet's keys: staticKey, staticKeyQUp and googleKey; null with no configuration. */
    public static String[] getConfigKeys(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT staticKey, staticKeyQUp, googleKey FROM FleetInfo", null);
        try {
            // With no FleetInfo row the result is null rather than an array of nulls, so callers
            // can tell "no config" from "no keys".
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The order is staticKey, staticKeyQUp, googleKey; callers index by position.
            return new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)};
        } finally {
            cursor.close();
        }
    }

    /** The fleet's name and phone number. */
    public static Pair<String, String> getBookingDetails(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT name, phone FROM FleetInfo", null);
        try {
            if (!cursor.moveToFirst()) {
                // Null when there is no FleetInfo row, so callers must check before reading first
                // or second.
                return null;
            }
            return new Pair<>(cursor.getString(0), cursor.getString(1));
        } finally {
            cursor.close();
        }
    }

    public static String getHelpUrl(SQLiteDatabase db) {
        return fleetText(db, "website");
    }

    public static String getSelectedLanguage(SQLiteDatabase db) {
        return fleetText(db, "translation_setting");
    }

    public static boolean isAvailableForWork(SQLiteDatabase db) {
        return fleetFlag(db, "accept");
    }

    public static boolean isFareVisible(SQLiteDatabase db) {
        return fleetFlag(db, "showFare");
    }

    /** The fleet shows offers with their total before the promotion (FleetInfo.showPromo). */
    public static boolean isTotalWithoutPromoShown(SQLiteDatabase db) {
        // saveConfig does not write showPromo, so a config save leaves this column as it was.
        return fleetFlag(db, "showPromo");
    }

    /** The fleet's default SOS number (FleetInfo.SOSDefault). */
    public static String getSosDefault(SQLiteDatabase db) {
        return DaoSupport.string(db, "SELECT SOSDefault FROM FleetInfo");
    }

    /** The fleet's distance unit, "km" or "mi". */
    public static String getUnitDistance(SQLiteDatabase db) {
        return DaoSupport.string(db, "SELECT unitDistance FROM FleetInfo");
    }

    public static boolean isRatingEnabled(SQLiteDatabase db) {
        return fleetFlag(db, "drvRating");
    }

    public static boolean isMapEnabled(SQLiteDatabase db) {
        return fleetFlag(db, "switchMap");
    }

    public static boolean isLocationEnabled(SQLiteDatabase db) {
        return fleetFlag(db, "googleAddress");
    }

    public static boolean isPaymentAlertEnabled(SQLiteDatabase db) {
        return fleetFlag(db, "paymentLimit");
    }

    /** Intercity trips are on for the fleet. */
    public static boolean isTripAllowed(SQLiteDatabase db) {
        return fleetFlag(db, "intercityActive");
    }

    /** The fleet takes marketplace jobs (marketplace_fleet). */
    public static boolean isRemoteEnabled(SQLiteDatabase db) {
        return fleetFlag(db, "marketplace_fleet");
    }

    /** At least one kind of job (transport, intercity, delivery, food, mart, marketplace) is on. */
    public static boolean isAnyTripAvailable(SQLiteDatabase db) {
        // The row matches only if at least one listed flag column holds a value above 0. A NULL
        // column fails its comparison, so a missing row, or one with every flag off or null, gives
        // false.
        return DaoSupport.exists(db, "SELECT 1 FROM FleetInfo WHERE transportActive > 0 OR intercityActive > 0"
                + " OR delivery_fleet > 0 OR food_fleet > 0 OR mart_fleet > 0 OR marketplace_fleet > 0");
    }

    public static int getAdditionalServiceCount(SQLiteDatabase db) {
        // The 0 passed here is the fallback used when nothing is stored.
        return DaoSupport.integer(db, 0, "SELECT additionalFees FROM FleetInfo");
    }

    public static List<ConfigItem> getCancelReasons(SQLiteDatabase db) {
        // Both lists are stored as JSON by saveConfig and parsed back with the same CONFIG_ITEMS
        // token.
        return DaoSupport.fromJson(fleetText(db, "cancelWOD"), CONFIG_ITEMS);
    }

    public static List<ConfigItem> getConfigItems(SQLiteDatabase db) {
        return DaoSupport.fromJson(fleetText(db, "documentMenu"), CONFIG_ITEMS);
    }

    public static Config.CompanyInfo getCompanyInfo(SQLiteDatabase db) {
        return DaoSupport.fromJson(fleetText(db, "aboutSetting"), Config.CompanyInfo.class);
    }

    public static boolean isCompanyInfoEnabled(SQLiteDatabase db) {
        Config.CompanyInfo info = getCompanyInfo(db);
        // Boolean.TRUE.equals treats a null flag like false, and a missing aboutSetting gives
        // false too; the same holds for the two checks below.
        return info != null && Boolean.TRUE.equals(info.getEnabled());
    }

    public static boolean isCompanyVerified(SQLiteDatabase db) {
        Config.CompanyInfo info = getCompanyInfo(db);
        return info != null && Boolean.TRUE.equals(info.getVerified());
    }

    public static boolean hasCompanyAccess(SQLiteDatabase db) {
        Config.CompanyInfo info = getCompanyInfo(db);
        return info != null && Boolean.TRUE.equals(info.getAccess());
    }

    public static Config.Features getFeatures(SQLiteDatabase db) {
        return DaoSupport.fromJson(fleetText(db, "appShortcuts"), Config.Features.class);
    }

    public static void setFeatures(SQLiteDatabase db, Config.Features features) {
        // Overwrites only the appShortcuts column; the next saveConfig replaces it with the
        // server's value.
        putFleet(db, "appShortcuts", DaoSupport.toJson(features));
    }

    public static Config.DistanceRule getDistanceRule(SQLiteDatabase db) {
        return DaoSupport.fromJson(fleetText(db, "limitDistanceArrived"), Config.DistanceRule.class);
    }

    public static String getFounderFundUrl(SQLiteDatabase db) {
        return fleetText(db, "UrlFounderFund");
    }

    public static Config.RoundingOptions getRoundingOptions(SQLiteDatabase db) {
        return DaoSupport.fromJson(fleetText(db, "rounding"), Config.RoundingOptions.class);
    }

    // ---- face-mask verification

    public static Config.FaceMaskAuth getFaceMaskAuth(SQLiteDatabase db) {
        return DaoSupport.fromJson(fleetText(db, "faceMaskAuth"), Config.FaceMaskAuth.class);
    }

    public static void setFaceMaskAuth(SQLiteDatabase db, Config.FaceMaskAuth faceMaskAuth) {
        putFleet(db, "faceMaskAuth", DaoSupport.toJson(faceMaskAuth));
    }

    public static boolean isFaceVerifyEnabled(SQLiteDatabase db) {
        Config.FaceMaskAuth auth = getFaceMaskAuth(db);
        // False unless the stored faceMaskAuth exists and its isTurnOnVerify is true.
        return auth != null && auth.isTurnOnVerify();
    }

    /** Verification is asked for when the app opens. */
    public static boolean isNeedToVerifyState(SQLiteDatabase db) {
        Config.FaceMaskAuth auth = getFaceMaskAuth(db);
        // Needs both the nested needToVerify object and its openApp flag; startReservation is not
        // consulted here.
        return auth != null && auth.getNeedToVerify() != null && auth.getNeedToVerify().getOpenApp();
    }

    /** Minutes a verification stays valid; 0 with no configuration. */
    public static int getTimeRange(SQLiteDatabase db) {
        Config.FaceMaskAuth auth = getFaceMaskAuth(db);
        // For example, a stored timeRangeToVerify of 15 returns 15, while a missing faceMaskAuth
        // returns 0.
        return auth == null ? 0 : auth.getTimeRangeToVerify();
    }

    // ---- referral, reservations

    public static ReferralInfo getReferralInfo(SQLiteDatabase db) {
        // saveConfig does not write referralInfoModel, so only setReferralInfo changes it.
        return DaoSupport.fromJson(fleetText(db, "referralInfoModel"), ReferralInfo.class);
    }

    public static void setReferralInfo(SQLiteDatabase db, ReferralInfo info) {
        putFleet(db, "referralInfoModel", DaoSupport.toJson(info));
    }

    /** The fleet's referral programme. */
    public static RoutePlan getRoutePlan(SQLiteDatabase db) {
        return DaoSupport.fromJson(fleetText(db, "referralModel"), RoutePlan.class);
    }

    /** The address the referral links and QR codes point at. */
    public static String getReferralDomain(SQLiteDatabase db) {
        return fleetText(db, "referralDomain");
    }

    public static boolean isReferralEnabled(SQLiteDatabase db) {
        return fleetFlag(db, "referralEnable");
    }

    public static Subscription getSubscription(SQLiteDatabase db) {
        return DaoSupport.fromJson(fleetText(db, "referralActive"), Subscription.class);
    }

    public static boolean is24HourFormat(SQLiteDatabase db) {
        return fleetFlag(db, "format24Hour");
    }

    /** The driver's code is the referral code. */
    public static String getDriverCode(SQLiteDatabase db) {
        ReferralInfo info = getReferralInfo(db);
        // Null when no referral info is stored or it carries no code.
        return info == null ? null : info.getCode();
    }

    public static ReservationSettings getReservationSettings(SQLiteDatabase db) {
        // These settings sit as JSON in a FleetInfo column named drvCallPaxBookConfirmReservation.
        // That column is separate from the AppSettings field of the same name inside
        // generalSetting, which holds a plain flag.
        return DaoSupport.fromJson(fleetText(db, "drvCallPaxBookConfirmReservation"), ReservationSettings.class);
    }

    /** A null value clears the stored settings. */
    public static void setReservationSettings(SQLiteDatabase db, ReservationSettings settings) {
        putFleet(db, "drvCallPaxBookConfirmReservation", DaoSupport.toJson(settings));
    }

    public static void updateReservationSettings(SQLiteDatabase db, ReservationSettings model) {
        // The same write as setReservationSettings.
        setReservationSettings(db, model);
    }

    // ---- heat map surcharges (written by GeoDao.setSurcharges)

    public static boolean isHeatMapEnabled(SQLiteDatabase db) {
        // An empty map counts as off.
        HashMap<Long, Double> surcharges = DaoSupport.fromJson(fleetText(db, "heatMap"), SURCHARGES);
        return surcharges != null && !surcharges.isEmpty();
    }

    /** The heat-map surcharge for a cell key; 0 when the key is not a number or has none. */
    public static double getSurchargeValue(SQLiteDatabase db, String key) {
        // Example: the key " 1234 " trims and parses to cell 1234, while "12a" throws
        // NumberFormatException and gives 0.0.
        if (key == null) {
            return 0.0;
        }
        long cell;
        try {
            cell = Long.parseLong(key.trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
        // The map is parsed from JSON on every call, so each lookup pays for a full parse.
        HashMap<Long, Double> surcharges = DaoSupport.fromJson(fleetText(db, "heatMap"), SURCHARGES);
        Double value = surcharges == null ? null : surcharges.get(cell);
        // A cell with no entry and a cell stored with a null value both give 0.0.
        return value == null ? 0.0 : value;
    }

    // ---- currencies and payment methods

    /** The currencies the fleet supports; null when there are none. */
    public static List<Currency> getCurrencies(SQLiteDatabase db) {
        // The list stays null until the first row is read, so an empty table returns null rather
        // than an empty list.
        ArrayList<Currency> currencies = null;
        Cursor cursor = db.rawQuery("SELECT C_iso, C_symbol FROM Currencies", null);
        while (cursor.moveToNext()) {
            if (currencies == null) {
                currencies = new ArrayList<>();
            }
            Currency currency = new Currency();
            currency.setIso(cursor.getString(0));
            currency.setSymbol(cursor.getString(1));
            currencies.add(currency);
        }
        cursor.close();
        return currencies;
    }

    /** The ISO code of the fleet's own currency. */
    public static String getCurrencyCode(SQLiteDatabase db) {
        return DaoSupport.string(db, "SELECT C_iso_fleet FROM CurrenciesFleet");
    }

    /** Replaces the stored payment methods; null or empty leaves none. */
    public static void setPaymentCards(SQLiteDatabase db, List<PaymentCard> cards) {
        // The table is cleared first, so a null list leaves no methods stored and an empty list
        // does the same.
        db.delete("PaymentMethod", "1", null);
        if (cards == null) {
            return;
        }
        for (PaymentCard card : cards) {
            ContentValues values = new ContentValues();
            values.put("P_type", card.getType());
            values.put("P_gateway", card.getGateway());
            // supportMethods is stored as JSON text; readCards parses it back with a List<String>
            // token.
            values.put("p_support_methods", DaoSupport.toJson(card.getSupportMethods()));
            values.put("chargeExtraType", card.getChargeExtraType());
            values.put("chargeExtraAmount", card.getChargeExtraAmount());
            // Each boolean is stored as 1 or 0, and readCards turns any value above 0 back into
            // true.
            values.put("p_require_email", card.getRequireEmail() ? 1 : 0);
            values.put("p_require_name", card.getRequireName() ? 1 : 0);
            values.put("p_zipCode", card.getZipCode() ? 1 : 0);
            values.put("P_isActive", card.isActive() ? 1 : 0);
            values.put("p_drvApp", card.getDrvApp() ? 1 : 0);
            values.put("p_iconUrl", card.getIconUrl());
            values.put("p_useCheckoutPage", card.getUseCheckoutPage() ? 1 : 0);
            db.insert("PaymentMethod", null, values);
        }
    }

    /** null when none are stored. */
    public static List<PaymentCard> getPaymentCards(SQLiteDatabase db) {
        List<PaymentCard> cards = readCards(db, null, null);
        // An empty table gives null, not an empty list.
        return cards.isEmpty() ? null : cards;
    }

    /** The payment method of the given type, e.g. "credit". */
    public static PaymentCard getPaymentCard(SQLiteDatabase db, String card) {
        List<PaymentCard> cards = readCards(db, "P_type = ?", new String[]{card});
        // If several rows share a type, only the first the query returns is used.
        return cards.isEmpty() ? null : cards.get(0);
    }

    private static List<PaymentCard> readCards(SQLiteDatabase db, String where, String[] args) {
        List<PaymentCard> cards = new ArrayList<>();
        // A null where clause and null args select every row.
        Cursor cursor = db.query("PaymentMethod", null, where, args, null, null, null);
        while (cursor.moveToNext()) {
            PaymentCard card = new PaymentCard();
            card.setType(cursor.getString(cursor.getColumnIndex("P_type")));
            card.setGateway(cursor.getString(cursor.getColumnIndex("P_gateway")));
            card.setSupportMethods(DaoSupport.<List<String>>fromJson(
                    cursor.getString(cursor.getColumnIndex("p_support_methods")),
                    new TypeToken<List<String>>() {
                    }.getType()));
            card.setChargeExtraType(cursor.getString(cursor.getColumnIndex("chargeExtraType")));
            // The amount is checked for SQL NULL so that a missing amount stays null rather than
            // becoming 0.0.
            int amount = cursor.getColumnIndex("chargeExtraAmount");
            card.setChargeExtraAmount(cursor.isNull(amount) ? null : cursor.getDouble(amount));
            card.setRequireEmail(cursor.getInt(cursor.getColumnIndex("p_require_email")) > 0);
            card.setRequireName(cursor.getInt(cursor.getColumnIndex("p_require_name")) > 0);
            card.setZipCode(cursor.getInt(cursor.getColumnIndex("p_zipCode")) > 0);
            card.setActive(cursor.getInt(cursor.getColumnIndex("P_isActive")) > 0);
            card.setDrvApp(cursor.getInt(cursor.getColumnIndex("p_drvApp")) > 0);
            card.setIconUrl(cursor.getString(cursor.getColumnIndex("p_iconUrl")));
            card.setUseCheckoutPage(cursor.getInt(cursor.getColumnIndex("p_useCheckoutPage")) > 0);
            cards.add(card);
        }
        cursor.close();
        return cards;
    }

    // ---- fare switches (FleetSetting)

    public static FareSetting getFareSetting(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM FleetSetting", null);
        try {
            // Only the first row is read; no row gives null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            FareSetting setting = new FareSetting();
            setting.setFleetId(cursor.getString(cursor.getColumnIndex("fleetId")));
            // intOrNull keeps SQL NULL apart from 0 for each numeric switch.
            setting.setVehicleType(intOrNull(cursor, "vehicleType"));
            setting.setFareFlat(intOrNull(cursor, "fareFlat"));
            setting.setFleetFare(intOrNull(cursor, "fleetFare"));
            setting.setFleetInfo(intOrNull(cursor, "fleetInfo"));
            setting.setFareLocation(intOrNull(cursor, "fareLocation"));
            setting.setFareNormal(intOrNull(cursor, "fareNormal"));
            return setting;
        } finally {
            cursor.close();
        }
    }

    /** A null setting removes the stored one. */
    public static void setFareSetting(SQLiteDatabase db, FareSetting setting) {
        if (setting == null) {
            // A null setting deletes the row outright, so getFareSetting then returns null and
            // getVersionCode returns 0.
            db.delete("FleetSetting", "1", null);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("fleetId", setting.getFleetId());
        values.put("vehicleType", setting.getVehicleType());
        values.put("fareFlat", setting.getFareFlat());
        values.put("fleetFare", setting.getFleetFare());
        values.put("fleetInfo", setting.getFleetInfo());
        values.put("fareLocation", setting.getFareLocation());
        values.put("fareNormal", setting.getFareNormal());
        DaoSupport.upsertSingle(db, "FleetSetting", values);
    }

    /** The version of the fleet info the server last sent (FleetSetting.fleetInfo); 0 if none. */
    public static int getVersionCode(SQLiteDatabase db) {
        // Reads the fleetInfo column, the one setFareSetting writes from FareSetting.fleetInfo.
        return DaoSupport.integer(db, 0, "SELECT fleetInfo FROM FleetSetting");
    }

    // ---- sync state (UserSetting)

    public static String getLastSyncTime(SQLiteDatabase db) {
        // The last sync time is stored as text in UserSetting.version.
        return DaoSupport.string(db, "SELECT version FROM UserSetting");
    }

    public static void setLastSyncTime(SQLiteDatabase db, String time) {
        ContentValues values = new ContentValues();
        // Only the version column is put, so the write carries no value for userInfo.
        values.put("version", time);
        DaoSupport.upsertSingle(db, "UserSetting", values);
    }

    /** The version of the user info the server last sent (UserSetting.userInfo); 0 if none. */
    public static int getVersionNumber(SQLiteDatabase db) {
        return DaoSupport.integer(db, 0, "SELECT userInfo FROM UserSetting");
    }

    // ---- driver state (Operation, device, Trip)

    public static int getDriverStatusCode(SQLiteDatabase db) {
        // With nothing stored the status is 0.
        return DaoSupport.integer(db, 0, "SELECT STATUS FROM Operation");
    }

    /** Status 1 is available. */
    public static boolean isDriverOnline(SQLiteDatabase db) {
        // Any other code, including the 0 given when nothing is stored, counts as offline.
        return getDriverStatusCode(db) == 1;
    }

    public static String getTimeZone(SQLiteDatabase db) {
        return DaoSupport.string(db, "SELECT TIME_ZONE FROM Operation");
    }

    public static String getServerUrl(SQLiteDatabase db) {
        return DaoSupport.string(db, "SELECT urlDispatch FROM device");
    }

    public static boolean isNotificationsOn(SQLiteDatabase db) {
        return DaoSupport.bool(db, "SELECT notifyStatus FROM device");
    }

    /** The zones stored for the driver (device.zones). */
    public static List<ServiceZone> getServiceZones(SQLiteDatabase db) {
        return DaoSupport.fromJson(DaoSupport.string(db, "SELECT zones FROM device"),
                new TypeToken<List<ServiceZone>>() {
                }.getType());
    }

    public static int getTripsCount(SQLiteDatabase db) {
        return DaoSupport.count(db, "SELECT COUNT(*) FROM Trip");
    }

    /** The route of the trip that starts first. */
    public static RouteInfo getRouteInfo(SQLiteDatabase db) {
        // ORDER BY startTime with LIMIT 1 picks the trip with the earliest start time.
        return DaoSupport.fromJson(DaoSupport.string(db, "SELECT route FROM Trip ORDER BY startTime LIMIT 1"),
                RouteInfo.class);
    }

    // ---- general settings (generalSetting JSON)

    /**
     * Writes the non-null values into the general settings; showFare, showMap, showRating and
     * distance go to their own FleetInfo columns.
     */
    public static void updateSettings(SQLiteDatabase db, Boolean autoAccept, Boolean showFare, Boolean showTip,
                                      Boolean allowChat, Integer timeout, Integer distance, Boolean showMap,
                                      Integer radius, Boolean showRating, Boolean allowCancel) {
        // Read-modify-write: the stored general settings, or an empty set, are loaded, changed and
        // written back whole.
        Config.AppSettings settings = general(db);
        // Each null argument leaves its field as stored. For example, passing only autoAccept =
        // true and nulls elsewhere changes autoAccept alone.
        if (autoAccept != null) {
            settings.setAutoAccept(autoAccept);
        }
        if (showTip != null) {
            settings.setTipEnabled(showTip);
        }
        if (allowChat != null) {
            settings.setAllowChat(allowChat);
        }
        if (timeout != null) {
            settings.setTimeout(timeout);
        }
        if (radius != null) {
            settings.setRadius(radius);
        }
        if (allowCancel != null) {
            settings.setAllowCancel(allowCancel);
        }
        ContentValues values = new ContentValues();
        // generalSetting is always rewritten, even when only the column flags changed.
        values.put("generalSetting", DaoSupport.toJson(settings));
        // showMap and showRating go to the switchMap and drvRating columns, which isMapEnabled and
        // isRatingEnabled read; showFare goes to showFare for isFareVisible.
        if (showFare != null) {
            values.put("showFare", showFare ? 1 : 0);
        }
        if (showMap != null) {
            values.put("switchMap", showMap ? 1 : 0);
        }
        if (showRating != null) {
            values.put("drvRating", showRating ? 1 : 0);
        }
        if (distance != null) {
            // The integer distance is stored as a double in maxDispatchDistance; for example, 5
            // becomes 5.0.
            values.put("maxDispatchDistance", distance.doubleValue());
        }
        // A single upsert writes the JSON and any flag columns together.
        DaoSupport.upsertSingle(db, FLEET, values);
    }

    public static Config.AppSettings getServiceConfig(SQLiteDatabase db) {
        return DaoSupport.fromJson(fleetText(db, "generalSetting"), Config.AppSettings.class);
    }

    public static Config.TipSettings getTipSettings(SQLiteDatabase db, String key) {
        // general never returns null, so only the tip map and the key need checking.
        HashMap<String, Config.TipSettings> tips = general(db).getTipSettings();
        return key == null || tips == null ? null : tips.get(key);
    }

    public static Config.TripStatusInfo getTripStatusInfo(SQLiteDatabase db) {
        return general(db).getTripStatusInfo();
    }

    public static String getTripStatusText(SQLiteDatabase db) {
        Config.TripStatusInfo info = general(db).getTripStatusInfo();
        return info == null ? null : info.getText();
    }

    public static ArrayList<FareItem> getFareItems(SQLiteDatabase db) {
        return general(db).getFareItems();
    }

    public static List<ConfigItem> getReportItems(SQLiteDatabase db) {
        return general(db).getReportItems();
    }

    public static ArrayList<Promotion> getPromotions(SQLiteDatabase db) {
        return general(db).getPromotions();
    }

    public static RouteSetting getRouteSetting(SQLiteDatabase db) {
        return general(db).getRouteSetting();
    }

    public static void setRouteSetting(SQLiteDatabase db, RouteSetting setting) {
        // Same read-modify-write as updateSettings: the other general fields are kept.
        Config.AppSettings settings = general(db);
        settings.setRouteSetting(setting);
        putGeneral(db, settings);
    }

    public static TripSetting getTripSetting(SQLiteDatabase db) {
        return general(db).getTripSetting();
    }

    public static void setTripSetting(SQLiteDatabase db, TripSetting setting) {
        Config.AppSettings settings = general(db);
        settings.setTripSetting(setting);
        putGeneral(db, settings);
    }

    public static void setServiceSetting(SQLiteDatabase db, ServiceSetting setting) {
        Config.AppSettings settings = general(db);
        settings.setServiceSetting(setting);
        putGeneral(db, settings);
    }

    public static Double getSurcharge(SQLiteDatabase db) {
        return general(db).getSurcharge();
    }

    public static void setSurcharge(SQLiteDatabase db, Double value) {
        Config.AppSettings settings = general(db);
        settings.setSurcharge(value);
        putGeneral(db, settings);
    }

    public static Double getFareRate(SQLiteDatabase db) {
        return general(db).getFareRate();
    }

    public static String getFareText(SQLiteDatabase db, boolean rounded) {
        Config.AppSettings settings = general(db);
        // rounded picks fareTextRounded; otherwise fareText is returned.
        return rounded ? settings.getFareTextRounded() : settings.getFareText();
    }

    public static int getCityId(SQLiteDatabase db) {
        // orZero turns a missing cityId into 0, so 0 also means none is stored; the same applies
        // to the next two readers.
        return orZero(general(db).getCityId());
    }

    public static int getLastStatusCode(SQLiteDatabase db) {
        return orZero(general(db).getLastStatusCode());
    }

    public static int getLastTripId(SQLiteDatabase db) {
        return orZero(general(db).getLastTripId());
    }

    public static String getLastTripInfo(SQLiteDatabase db) {
        return general(db).getLastTripInfo();
    }

    public static String getVerifyTime(SQLiteDatabase db) {
        return general(db).getVerifyTime();
    }

    public static long getLastVerifiedTime(SQLiteDatabase db) {
        Long time = general(db).getLastVerifiedTime();
        // A missing time gives 0L.
        return time == null ? 0L : time;
    }

    public static String getLocationString(SQLiteDatabase db) {
        return general(db).getLocationString();
    }

    public static boolean getLocationFlag(SQLiteDatabase db) {
        // isSet turns a null flag into false here and in each flag reader below.
        return isSet(general(db).getLocationFlag());
    }

    public static boolean isAutoAccept(SQLiteDatabase db) {
        return isSet(general(db).getAutoAccept());
    }

    public static boolean isTipEnabled(SQLiteDatabase db) {
        return isSet(general(db).getTipEnabled());
    }

    public static boolean isTripReady(SQLiteDatabase db) {
        return isSet(general(db).getTripReady());
    }

    public static boolean isTripNotified(SQLiteDatabase db) {
        return isSet(general(db).getTripNotified());
    }

    public static boolean isTripOpen(SQLiteDatabase db) {
        return isSet(general(db).getTripOpen());
    }

    public static boolean isTripFinished(SQLiteDatabase db) {
        return isSet(general(db).getTripFinished());
    }

    public static boolean isTripCompleted(SQLiteDatabase db) {
        return isSet(general(db).getTripCompleted());
    }

    public static boolean isTripRemoved(SQLiteDatabase db) {
        return isSet(general(db).getTripRemoved());
    }

    public static boolean isRemindOnce(SQLiteDatabase db) {
        return isSet(general(db).getRemindOnce());
    }

    public static boolean isRemindLater(SQLiteDatabase db) {
        return isSet(general(db).getRemindLater());
    }

    public static boolean isRemindVisible(SQLiteDatabase db) {
        return isSet(general(db).getRemindVisible());
    }

    public static boolean isRemindAllowed(SQLiteDatabase db) {
        return isSet(general(db).getRemindAllowed());
    }

    public static boolean isSyncNeeded(SQLiteDatabase db) {
        return isSet(general(db).getSyncNeeded());
    }

    public static boolean isNotifyVerified(SQLiteDatabase db) {
        return isSet(general(db).getNotifyVerified());
    }

    public static boolean isPermissionGranted(SQLiteDatabase db) {
        return isSet(general(db).getPermissionGranted());
    }

    public static boolean isAvailableAccount(SQLiteDatabase db) {
        return isSet(general(db).getAvailableAccount());
    }

    public static boolean isRvsAvailable(SQLiteDatabase db) {
        return isSet(general(db).getRvsAvailable());
    }

    public static boolean isRvsEnabledFlag(SQLiteDatabase db) {
        return isSet(general(db).getRvsEnabled());
    }

    public static boolean isRvsRequired(SQLiteDatabase db) {
        return isSet(general(db).getRvsRequired());
    }

    /** The driver's own reservation-offer switch (see RvsDao). */
    public static boolean isRvsSettingEnabled(SQLiteDatabase db) {
        // Read from RvsDao's own storage, not from generalSetting; a missing setting counts as
        // off.
        RvsSetting setting = RvsDao.getRvsSetting(db);
        return setting != null && setting.getEnabled();
    }

    // ---- helpers

    /** The general settings, or an empty set when none are stored. */
    static Config.AppSettings general(SQLiteDatabase db) {
        // Never null, so callers may chain getters on the result. A setter followed by putGeneral
        // creates the JSON if none was stored.
        Config.AppSettings settings = getServiceConfig(db);
        return settings == null ? new Config.AppSettings() : settings;
    }

    // ---- the home screen's switches (FleetInfo columns)

    public static boolean isCarHailingEnabled(SQLiteDatabase db) {
        // saveConfig does not write carHailing, standInQueue or forceOpen, so a config save leaves
        // these columns as they were.
        return fleetFlag(db, "carHailing");
    }

    /** The driver keeps the queue place while booked off. */
    public static boolean isStandInQueue(SQLiteDatabase db) {
        return fleetFlag(db, "standInQueue");
    }

    public static boolean isForceOpen(SQLiteDatabase db) {
        return fleetFlag(db, "forceOpen");
    }

    public static boolean isTransportActive(SQLiteDatabase db) {
        return fleetFlag(db, "transportActive");
    }

    /** The fleet's banking information page (banking_setting). */
    public static BankingConfig getBankingConfig(SQLiteDatabase db) {
        return DaoSupport.fromJson(fleetText(db, "banking_setting"), BankingConfig.class);
    }

    /** The fleet settles its drivers' earnings (driverSettlement). */
    public static boolean isDriverSettlement(SQLiteDatabase db) {
        return fleetFlag(db, "driverSettlement");
    }

    /** The fleet's cash wallet (cash_wallet_setting). */
    public static BankInfo getBankInfo(SQLiteDatabase db) {
        return DaoSupport.fromJson(fleetText(db, "cash_wallet_setting"), BankInfo.class);
    }

    /** The fleet's quests (eventSetting). */
    public static PricingRules.QuestsConfig getQuestsConfig(SQLiteDatabase db) {
        return DaoSupport.fromJson(fleetText(db, "eventSetting"), PricingRules.QuestsConfig.class);
    }

    public static boolean isTopupPaxAllowed(SQLiteDatabase db) {
        // saveConfig does not write this column, so a config save leaves it as it was.
        return fleetFlag(db, "allowDrvTopupPaxViaCreditWallet");
    }

    public static String getDefaultScreen(SQLiteDatabase db) {
        // saveConfig does not write default_screen either.
        return fleetText(db, "default_screen");
    }

    /** Sets generalSetting.autoAccept, keeping the rest of the general settings. */
    public static void setAutoAccept(SQLiteDatabase db, boolean enabled) {
        // Unlike updateSettings, this leaves the FleetInfo flag columns untouched.
        Config.AppSettings settings = general(db);
        settings.setAutoAccept(enabled);
        putGeneral(db, settings);
    }

    static void putGeneral(SQLiteDatabase db, Config.AppSettings settings) {
        // Replaces the whole generalSetting JSON with the object passed in, so any field left out
        // of it is lost.
        putFleet(db, "generalSetting", DaoSupport.toJson(settings));
    }

    private static String fleetText(SQLiteDatabase db, String column) {
        // A single-column read of the fleet row; the column is always a literal name given by a
        // method in this class.
        return DaoSupport.string(db, "SELECT " + column + " FROM FleetInfo");
    }

    private static boolean fleetFlag(SQLiteDatabase db, String column) {
        // The flag readers get their result from DaoSupport.bool on one FleetInfo column.
        return DaoSupport.bool(db, "SELECT " + column + " FROM FleetInfo");
    }

    static void putFleet(SQLiteDatabase db, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Only the one column is put in the values, so the write carries nothing for the other
        // columns.
        DaoSupport.upsertSingle(db, FLEET, values);
    }

    private static Integer intOrNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // SQL NULL stays null instead of becoming 0.
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    private static boolean isSet(Boolean value) {
        // Null and false both give false.
        return Boolean.TRUE.equals(value);
    }

    /**
     * A null value gives 0.
     */
    private static int orZero(Integer value) {
        return value == null ? 0 : value;
    }
}
