package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The driver's working state: the single-row Operation table (status, vehicle, queue, ratings),
 * the Vehicle table (the vehicle types the driver may work under, one row each), and per-booking
 * checks on the Book table. A few switches come from the device row, the User row and FleetInfo.
 */
public final class DriverDao {

    private static final String OPERATION = "Operation";

    private DriverDao() {
    }

    // ---- status

    /** Status 1 when available, 0 when not. */
    public static void setAvailable(SQLiteDatabase db, boolean enabled) {
        setDriverStatus(db, enabled ? 1 : 0);
    }

    public static void setDriverStatus(SQLiteDatabase db, int status) {
        ContentValues values = new ContentValues();
        values.put("STATUS", status);
        DaoSupport.upsertSingle(db, OPERATION, values);
    }

    /** The account is active (User.isActive). */
    public static boolean isDriverActive(SQLiteDatabase db) {
        return DaoSupport.bool(db, "SELECT isActive FROM User");
    }

    /** The account is inactive for a reason other than a pending review. */
    public static boolean isDriverBlocked(SQLiteDatabase db) {
        return DaoSupport.exists(db, "SELECT 1 FROM User WHERE isActive = 0"
                + " AND (statusReview IS NULL OR statusReview NOT IN (?, ?))", "inComplete", "inProgress");
    }

    /** Auto-accept applies when the fleet turns it on and the driver is available. */
    public static boolean isAutoAcceptEnabled(SQLiteDatabase db) {
        return ConfigDao.isAutoAccept(db) && ConfigDao.getDriverStatusCode(db) == 1;
    }

    public static boolean isPinVerified(SQLiteDatabase db) {
        return DaoSupport.bool(db, "SELECT p_verify FROM device");
    }

    public static int getTripMode(SQLiteDatabase db) {
        return DaoSupport.integer(db, 0, "SELECT p_setting FROM device");
    }

    /** Marketplace trips on or off (Operation.marketplace). */
    public static void setTripType(SQLiteDatabase db, boolean enabled) {
        ContentValues values = new ContentValues();
        values.put("marketplace", enabled ? 1 : 0);
        DaoSupport.upsertSingle(db, OPERATION, values);
    }

    /** The fleet offers more settings (FleetInfo.multipleOptions). */
    public static boolean isMoreSettingsEnabled(SQLiteDatabase db) {
        return DaoSupport.bool(db, "SELECT multipleOptions FROM FleetInfo");
    }

    /** The driver of a vehicle of [type] may leave a job's screen for others (Vehicle.viewOtherScreenWhileOnJob). */
    public static boolean isOtherScreenAllowed(SQLiteDatabase db, String type) {
        return DaoSupport.bool(db, "SELECT viewOtherScreenWhileOnJob FROM Vehicle WHERE ty = ?",
                type == null ? "" : type);
    }

    /**
     * Book-off: when enabled, the until-time (secondValue) goes to device.bookOffTime; when not, it
     * is cleared. firstValue (the message) has no column and is not kept.
     */
    public static void setDriverSettings(SQLiteDatabase db, boolean enabled, String firstValue, String secondValue) {
        ContentValues values = new ContentValues();
        values.put("bookOffTime", enabled ? secondValue : null);
        DaoSupport.upsertSingle(db, "device", values);
    }

    public static String getBookingTimeString(SQLiteDatabase db) {
        return DaoSupport.string(db, "SELECT bookOffTime FROM device");
    }

    /** "first last" from the User row; null when there is none. */
    public static String getDriverName(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT firstName, lastName FROM User", null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String first = cursor.getString(0);
            String last = cursor.getString(1);
            return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
        } finally {
            cursor.close();
        }
    }

    public static LocationSettings getLocationSettings(SQLiteDatabase db) {
        return new LocationSettings(UserDao.INSTANCE.getLocationMode(db));
    }

    // ---- operation settings

    public static void setOperationSettings(SQLiteDatabase db, OperationSettings operation) {
        ContentValues values = new ContentValues();
        values.put("TIME_ZONE", operation.getTimeZone());
        values.put("STATUS", operation.getStatus());
        values.put("LIKED", operation.getLiked());
        values.put("DISLIKED", operation.getDisliked());
        values.put("rating", operation.getRating());
        values.put("evpNumber", operation.getEvpNumber());
        values.put("evpExpiryDate", operation.getEvpExpiryDate());
        DaoSupport.putBoolean(values, "marketplace", operation.getMarketplace());
        DaoSupport.upsertSingle(db, OPERATION, values);
    }

    public static OperationSettings getOperationSettings(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT TIME_ZONE, STATUS, LIKED, DISLIKED, rating, evpNumber, evpExpiryDate,"
                + " marketplace FROM Operation", null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            OperationSettings operation = new OperationSettings();
            operation.setTimeZone(cursor.getString(0));
            operation.setStatus(cursor.getInt(1));
            operation.setLiked(cursor.getInt(2));
            operation.setDisliked(cursor.getInt(3));
            operation.setRating(cursor.getString(4));
            operation.setEvpNumber(cursor.getString(5));
            operation.setEvpExpiryDate(cursor.getString(6));
            operation.setMarketplace(cursor.isNull(7) ? null : DaoSupport.isTrue(cursor.getString(7)));
            return operation;
        } finally {
            cursor.close();
        }
    }

    // ---- queue

    /** A null queue clears the queue columns. */
    public static void setQueueInfo(SQLiteDatabase db, QueueInfo queueInfo) {
        ContentValues values = new ContentValues();
        values.put("queueInfo", DaoSupport.toJson(queueInfo));
        values.put("queueId", queueInfo == null ? null : queueInfo.getQueueId());
        values.put("position", queueInfo == null ? null : queueInfo.getPosition());
        values.put("joined_queue", queueInfo == null ? null : (queueInfo.getJoined() ? "1" : "0"));
        DaoSupport.upsertSingle(db, OPERATION, values);
    }

    /** Whether the driver is in a queue, which one, and the driver's place in it. */
    public static void setQueue(SQLiteDatabase db, boolean joined, String queueId, String position) {
        ContentValues values = new ContentValues();
        values.put("joined_queue", joined ? "1" : "0");
        values.put("queueId", queueId);
        values.put("position", position);
        DaoSupport.upsertSingle(db, OPERATION, values);
    }

    public static void setQueueActive(SQLiteDatabase db, boolean joined) {
        ContentValues values = new ContentValues();
        values.put("joined_queue", joined ? "1" : "0");
        DaoSupport.upsertSingle(db, OPERATION, values);
    }

    public static QueueInfo getQueueInfo(SQLiteDatabase db) {
        return DaoSupport.fromJson(DaoSupport.string(db, "SELECT queueInfo FROM Operation"), QueueInfo.class);
    }

    public static boolean isInQueue(SQLiteDatabase db) {
        return DaoSupport.bool(db, "SELECT joined_queue FROM Operation");
    }

    public static String getQueueId(SQLiteDatabase db) {
        return DaoSupport.string(db, "SELECT queueId FROM Operation");
    }

    public static boolean isQueueEnabled(SQLiteDatabase db) {
        String queueId = getQueueId(db);
        return queueId != null && queueId.length() != 0;
    }

    // ---- the current vehicle

    public static void setVehicle(SQLiteDatabase db, VehicleInfo vehicle) {
        ContentValues values = new ContentValues();
        values.put("V_TYPE", vehicle.getType());
        values.put("V_VEHICLE_ID", vehicle.getVehicleId());
        values.put("V_PLATE_NUMBER", vehicle.getPlateNumber());
        values.put("V_VEHICLE_NUMBER", vehicle.getVehicleNumber());
        values.put("V_HW_METER", vehicle.getHwMeter());
        DaoSupport.upsertSingle(db, OPERATION, values);
    }

    /** The vehicles (VehiclePlate) the driver may choose from; empty when none is stored. */
    public static List<VehicleInfo> getVehicles(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT vp_id, vp_plate_number, vp_type, VP_VEHICLE_NUMBER FROM VehiclePlate", null);
        List<VehicleInfo> vehicles = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                VehicleInfo vehicle = new VehicleInfo();
                vehicle.setVehicleId(cursor.getString(0));
                vehicle.setPlateNumber(cursor.getString(1));
                vehicle.setType(cursor.getString(2));
                vehicle.setVehicleNumber(cursor.getString(3));
                vehicles.add(vehicle);
            }
        } finally {
            cursor.close();
        }
        return vehicles;
    }

    /** null when no vehicle has been chosen. */
    public static VehicleInfo getVehicle(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT V_TYPE, V_VEHICLE_ID, V_PLATE_NUMBER, V_VEHICLE_NUMBER, V_HW_METER"
                + " FROM Operation", null);
        try {
            if (!cursor.moveToFirst() || cursor.isNull(1) && cursor.isNull(0)) {
                return null;
            }
            VehicleInfo vehicle = new VehicleInfo();
            vehicle.setType(cursor.getString(0));
            vehicle.setVehicleId(cursor.getString(1));
            vehicle.setPlateNumber(cursor.getString(2));
            vehicle.setVehicleNumber(cursor.getString(3));
            vehicle.setHwMeter(cursor.getString(4));
            return vehicle;
        } finally {
            cursor.close();
        }
    }

    public static boolean isVehicleSelected(SQLiteDatabase db) {
        String vehicleId = DaoSupport.string(db, "SELECT V_VEHICLE_ID FROM Operation");
        return vehicleId != null && vehicleId.length() != 0;
    }

    /**
     * The driver's shift (the Operation row's s_ columns); null when none is stored (setShift always
     * writes s_full, while a shift of the driver's own hours has no id or name).
     */
    public static Shift getShift(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT s_shiftId, s_name, s_full, s_Mon, s_Tue, s_Wed, s_Thu, s_Fri, s_Sat, s_Sun"
                + " FROM Operation", null);
        try {
            if (!cursor.moveToFirst() || cursor.isNull(0) && cursor.isNull(1) && cursor.isNull(2)) {
                return null;
            }
            Shift shift = new Shift();
            shift.setShiftId(cursor.getString(0));
            shift.setName(cursor.getString(1));
            shift.setFull(cursor.getInt(2) > 0);
            for (int day = 0; day < 7; day++) {
                shift.getDays()[day] = cursor.getString(3 + day);
            }
            return shift;
        } finally {
            cursor.close();
        }
    }

    public static void setShift(SQLiteDatabase db, Shift shift) {
        ContentValues values = new ContentValues();
        values.put("s_shiftId", shift.getShiftId());
        values.put("s_name", shift.getName());
        values.put("s_full", shift.getFull() ? 1 : 0);
        for (int day = 0; day < 7; day++) {
            values.put("s_" + Shift.DAY_NAMES[day], shift.getDays()[day]);
        }
        DaoSupport.upsertSingle(db, OPERATION, values);
    }

    public static String getPlateNumber(SQLiteDatabase db) {
        return DaoSupport.string(db, "SELECT V_PLATE_NUMBER FROM Operation");
    }

    public static String getVehicleTypeName(SQLiteDatabase db) {
        return DaoSupport.string(db, "SELECT V_TYPE FROM Operation");
    }

    // ---- vehicle types (Vehicle table)

    /** Replaces the stored vehicle types. */
    public static void setVehicleTypes(SQLiteDatabase db, List<VehicleType> vehicleTypes) {
        db.delete("Vehicle", "1", null);
        Set<String> columns = DaoSupport.columns(db, "Vehicle");
        for (VehicleType type : vehicleTypes) {
            db.insert("Vehicle", null, DaoSupport.toValues(type, columns, Collections.<String, String>emptyMap()));
        }
    }

    /** The stored type names; null when there are none. */
    public static String[] getVehicleTypeIds(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT ty FROM Vehicle", null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            String[] ids = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                ids[i++] = cursor.getString(0);
            }
            return ids;
        } finally {
            cursor.close();
        }
    }

    public static boolean hasVehicleType(SQLiteDatabase db, String type) {
        return type != null && DaoSupport.exists(db, "SELECT 1 FROM Vehicle WHERE ty = ?", type);
    }

    /** The type is the current vehicle's type or one of the stored types. */
    public static boolean isVehicleTypeEnabled(SQLiteDatabase db, String type) {
        return type != null && (type.equals(getVehicleTypeName(db)) || hasVehicleType(db, type));
    }

    /** The current vehicle type's travel mode for directions ("driving", ...); null when unknown. */
    public static String getTravelMode(SQLiteDatabase db) {
        return DaoSupport.string(db, "SELECT travelMode FROM Vehicle WHERE ty = ?", String.valueOf(getVehicleTypeName(db)));
    }

    /** The type takes marketplace jobs. */
    public static boolean isVehicleTypeAvailable(SQLiteDatabase db, String type) {
        return typeFlag(db, type, "marketplace");
    }

    /** The type may take street-hailing (car-hailing) jobs. */
    public static boolean isVehicleAllowed(SQLiteDatabase db, String type) {
        return typeFlag(db, type, "carHailing");
    }

    /** The type uses the software meter. */
    public static boolean isOnlineSetting(SQLiteDatabase db, String type) {
        return typeFlag(db, type, "showSoftwareMeter");
    }

    /** The type's passenger limit (maxPassengers); 0 when the type is not stored. */
    public static int getRemoteStatus(SQLiteDatabase db, String type) {
        if (type == null) {
            return 0;
        }
        return DaoSupport.integer(db, 0, "SELECT maxPassengers FROM Vehicle WHERE ty = ?", type);
    }

    /**
     * The current vehicle type offers the service: the service names one of the type's switch
     * columns (for example "delivery", "food", "mart", "intercity", "streetSharing").
     */
    public static boolean isServiceAvailable(SQLiteDatabase db, String service) {
        return typeFlag(db, getVehicleTypeName(db), service);
    }

    /**
     * The current vehicle type hides the item: "hide" plus the item, e.g. "PaymentMethod" reads
     * hidePaymentMethod.
     */
    public static boolean isServiceBlocked(SQLiteDatabase db, String service) {
        if (service == null || service.length() == 0) {
            return false;
        }
        String column = "hide" + service.substring(0, 1).toUpperCase(Locale.US) + service.substring(1);
        return typeFlag(db, getVehicleTypeName(db), column);
    }

    /** A switch column of one vehicle type; the column must be one of the Vehicle table's. */
    /** A switch of the vehicle type's row in Vehicle (column names as the table has them). */
    public static boolean hasTypeFlag(SQLiteDatabase db, String type, String column) {
        return typeFlag(db, type, column);
    }

    /** A stored booking waits for the driver's confirmation. */
    public static boolean isConfirmPending(SQLiteDatabase db) {
        return DaoSupport.exists(db, "SELECT 1 FROM Book WHERE status = ?", String.valueOf(Booking.CONFIRM));
    }

    /** A stored booking's trip has started. */
    public static boolean isDriverInTrip(SQLiteDatabase db) {
        return DaoSupport.exists(db, "SELECT 1 FROM Book WHERE isStartTrip IN (?, ?)", "1", "true");
    }

    private static boolean typeFlag(SQLiteDatabase db, String type, String column) {
        if (type == null || column == null || !DaoSupport.columns(db, "Vehicle").contains(column)) {
            return false;
        }
        return DaoSupport.bool(db, "SELECT " + column + " FROM Vehicle WHERE ty = ?", type);
    }

    // ---- bookings

    public static boolean isBookingAvailable(SQLiteDatabase db, String id) {
        return DaoSupport.exists(db, "SELECT 1 FROM Book WHERE bookId = ?", id);
    }

    public static boolean isBookingRemoved(SQLiteDatabase db, String id) {
        return DaoSupport.exists(db, "SELECT 1 FROM Book WHERE bookId = ? AND canceled > 0", id);
    }

    /** The booking has moved past pending (status 0 or 1) and is not canceled. */
    public static boolean isBookingAccepted(SQLiteDatabase db, String id) {
        return DaoSupport.exists(db, "SELECT 1 FROM Book WHERE bookId = ? AND status NOT IN (?, ?)"
                + " AND (canceled IS NULL OR canceled = 0)", id, "0", "1");
    }

    /** The trip of the booking has started. */
    public static boolean isBookingEnabled(SQLiteDatabase db, String id) {
        return DaoSupport.bool(db, "SELECT isStartTrip FROM Book WHERE bookId = ?", id);
    }

    public static boolean isServiceEnabled(SQLiteDatabase db, String id) {
        return DaoSupport.bool(db, "SELECT service_active FROM Book WHERE bookId = ?", id);
    }

    /** The booking is a reservation and the fleet asks for face-mask verification to start one. */
    public static boolean isFaceMaskEnabled(SQLiteDatabase db, String id) {
        if (!DaoSupport.bool(db, "SELECT reservation FROM Book WHERE bookId = ?", id)) {
            return false;
        }
        Config.FaceMaskAuth auth = ConfigDao.getFaceMaskAuth(db);
        return auth != null && auth.isTurnOnVerify() && auth.getNeedToVerify() != null
                && auth.getNeedToVerify().getStartReservation();
    }
}
