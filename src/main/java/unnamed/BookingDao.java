package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Bookings (the Book table, one row per bookId) and their chat (the Message table).
 * <p>
 * A booking is written column by column: each Book column takes the Booking field of the same name
 * or the one listed in {@link #ALIASES}; nested objects and lists are kept as JSON. The pick-up and
 * destination addresses are spread over the p_* and d_* columns.
 */
public final class BookingDao {

    private static final String BOOK = "Book";
    /** The reservations the trips page lists, kept apart from the current bookings (same columns as Book). */
    private static final String RESERVATION = "BookReservation";
    private static final String MESSAGE = "Message";

    /** Book column to Booking field, where the names differ. */
    static final Map<String, String> ALIASES;

    static {
        Map<String, String> aliases = new HashMap<>();
        aliases.put("isArrived", "isArriving");
        aliases.put("first_name", "psgFirstName");
        aliases.put("psgName", "psgLastName");
        aliases.put("psgVoip", "voipAccount");
        aliases.put("basicFare", "fare");
        aliases.put("dispatchRideSharing", "isDispatchRideSharing");
        aliases.put("reservation", "isReservation");
        aliases.put("departuretime", "departureTime");
        aliases.put("arrivaltime", "arrivalTime");
        aliases.put("durationCountdownNoshow", "countdownDuration");
        aliases.put("faFlightId", "faFlightID");
        aliases.put("isShortTrip", "shortTrip");
        aliases.put("shareTimeout", "isShareTimeout");
        aliases.put("shareLocation", "isShareLocation");
        aliases.put("goods_photo", "goodPhotos");
        aliases.put("recipient_photo", "deliveryPhotos");
        aliases.put("delivery_info", "deliveryInfo");
        aliases.put("service_active", "isServiceActive");
        aliases.put("additional_services", "services");
        aliases.put("is_airline", "isAirline");
        aliases.put("latPickUp", "lat");
        aliases.put("lonPickUp", "lng");
        ALIASES = Collections.unmodifiableMap(aliases);
    }

    /** Pending bookings have status 0 or 1. */
    private static final String[] PENDING = {"0", "1"};

    private BookingDao() {
    }

    // ---- writing bookings

    /** Inserts the booking unless one with its id is stored; true when it was inserted. */
    public static boolean addBooking(SQLiteDatabase db, Booking book) {
        if (book.getBookId() == null || DaoSupport.exists(db, "SELECT 1 FROM Book WHERE bookId = ?", book.getBookId())) {
            return false;
        }
        return db.insert(BOOK, null, toValues(db, book)) != -1;
    }

    /** Updates the stored booking with the same id, or inserts it. */
    public static void saveBooking(SQLiteDatabase db, Booking book) {
        DaoSupport.upsert(db, BOOK, toValues(db, book), "bookId = ?", book.getBookId());
    }

    /**
     * Replaces the bookings of a trip with the list (each is given the trip id); with no trip id,
     * replaces all bookings.
     */
    public static void saveBookings(SQLiteDatabase db, List<Booking> list, String tripId) {
        replace(db, BOOK, list, tripId);
    }

    /** Replaces the stored reservations with the list. */
    public static void saveReservations(SQLiteDatabase db, List<Booking> list) {
        replace(db, RESERVATION, list, null);
    }

    private static void replace(SQLiteDatabase db, String table, List<Booking> list, String tripId) {
        db.beginTransaction();
        try {
            if (tripId == null) {
                db.delete(table, "1", null);
            } else {
                db.delete(table, "tripId = ?", new String[]{tripId});
            }
            if (list != null) {
                for (Booking book : list) {
                    if (tripId != null) {
                        book.setTripId(tripId);
                    }
                    db.insert(table, null, toValues(db, book));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Updates the stored reservation with the same id, or inserts it. */
    public static void saveReservation(SQLiteDatabase db, Booking book) {
        DaoSupport.upsert(db, RESERVATION, toValues(db, book), "bookId = ?", book.getBookId());
    }

    /** Sets the status when given, and always the state (kept in preMode). */
    public static void setBookingStatus(SQLiteDatabase db, String bookId, Integer status, int state) {
        ContentValues values = new ContentValues();
        if (status != null) {
            values.put("status", status);
        }
        values.put("preMode", String.valueOf(state));
        db.update(BOOK, values, "bookId = ?", new String[]{bookId});
    }

    /** The booking's status moves on the driver's side (a delivery's collecting 15, delivering 14), kept as its state too. */
    public static void setBookingState(SQLiteDatabase db, String bookId, int state) {
        setBookingStatus(db, bookId, state, state);
    }

    /** A booking of the trip has the given state. */
    public static boolean isTripUpdated(SQLiteDatabase db, String tripId, int state) {
        return DaoSupport.exists(db, "SELECT 1 FROM Book WHERE tripId = ? AND preMode = ?", tripId,
                String.valueOf(state));
    }

    public static void setTripStatus(SQLiteDatabase db, String tripId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        db.update(BOOK, values, "tripId = ?", new String[]{tripId});
    }

    public static void setBookingTime(SQLiteDatabase db, String bookId, long time) {
        updateBook(db, bookId, "receivedTime", time);
    }

    /** When the booking was received; 0 when it is not stored. */
    public static long getBookingTime(SQLiteDatabase db, String bookId) {
        Long time = DaoSupport.number(db, "SELECT receivedTime FROM Book WHERE bookId = ?", bookId);
        return time == null ? 0L : time;
    }

    public static void setNote(SQLiteDatabase db, String bookId, String note) {
        updateBook(db, bookId, "note", note);
    }

    /** The new destination; null clears it. */
    public static void setAddress(SQLiteDatabase db, String bookId, Address address) {
        ContentValues values = new ContentValues();
        putAddress(values, "d_", address, false);
        db.update(BOOK, values, "bookId = ?", new String[]{bookId});
    }

    /** The extra destinations. */
    public static void setAddresses(SQLiteDatabase db, String bookId, List<Address> addresses) {
        updateBook(db, bookId, "extraDestination", DaoSupport.toJson(addresses));
    }

    public static void setDeliveryInfo(SQLiteDatabase db, String bookId, DeliveryInfo info) {
        updateBook(db, bookId, "delivery_info", DaoSupport.toJson(info));
    }

    public static void setServices(SQLiteDatabase db, String bookId, ArrayList<ServiceItem> services) {
        if (bookId == null) {
            return;
        }
        updateBook(db, bookId, "additional_services", DaoSupport.toJson(services));
    }

    /**
     * Delivery photos: the goods photos when goods (an upload for the goods' collection, 1235), else
     * the hand-over (recipient) photos, which a delivery clears for the next recipient.
     */
    public static void setBookingNotes(SQLiteDatabase db, String bookId, boolean goods, List<String> photos) {
        updateBook(db, bookId, goods ? "goods_photo" : "recipient_photo", DaoSupport.toJson(photos));
    }

    /**
     * The stop order: the drop-off order when isDrop, else the pick-up order. When not enabled the
     * order is cleared.
     */
    public static void setBookingType(SQLiteDatabase db, String bookId, boolean enabled, Integer order, boolean isDrop) {
        ContentValues values = new ContentValues();
        values.put(isDrop ? "dropOffOrder" : "pickUpOrder", enabled ? order : null);
        db.update(BOOK, values, "bookId = ?", new String[]{bookId});
    }

    /** Location sharing with the passenger on or off. */
    public static void setBookingSettings(SQLiteDatabase db, String bookId, boolean enabled) {
        updateBook(db, bookId, "shareLocation", enabled ? 1L : 0L);
    }

    /**
     * Whether to show navigation (hasRoute); the route's target point [longitude, latitude] in
     * h_lng/h_lat; and, when isUpdated, the time of the update.
     */
    public static void setRoute(SQLiteDatabase db, String bookId, boolean hasRoute, boolean isUpdated, double[] points) {
        ContentValues values = new ContentValues();
        values.put("isShowNavigate", hasRoute ? 1 : 0);
        if (points != null && points.length >= 2) {
            values.put("h_lng", points[0]);
            values.put("h_lat", points[1]);
        }
        if (isUpdated) {
            values.put("time_update_duration", System.currentTimeMillis());
        }
        db.update(BOOK, values, "bookId = ?", new String[]{bookId});
    }

    // ---- reading bookings

    public static Booking getBooking(SQLiteDatabase db, String bookId) {
        if (bookId == null) {
            return null;
        }
        List<Booking> books = query(db, "bookId = ?", new String[]{bookId});
        return books == null ? null : books.get(0);
    }

    public static Booking getReservation(SQLiteDatabase db, String bookId) {
        List<Booking> books = query(db, RESERVATION, "bookId = ?", new String[]{bookId});
        return books == null ? null : books.get(0);
    }

    /** In the order they were stored; null when there are none. */
    public static List<Booking> getBookings(SQLiteDatabase db) {
        return query(db, "1", null);
    }

    public static List<Booking> getBookingsByTrip(SQLiteDatabase db, String tripId) {
        return query(db, "tripId = ?", new String[]{tripId});
    }

    /**
     * The bookings a trip in the given status holds: a completed trip its finished ones (completed,
     * incident, no-show, canceled), any other trip those still under way (booked, arrived, on board,
     * dropped off).
     */
    public static List<Booking> getBookingsByStatus(SQLiteDatabase db, String tripId, IntercityTrip.Status status) {
        return query(db, "tripId = ? AND (status IN (7, 8, 9, 10)) = CAST(? AS INTEGER)",
                new String[]{tripId, status == IntercityTrip.Status.COMPLETED ? "1" : "0"});
    }

    public static List<Booking> getBookingsPage(SQLiteDatabase db, int limit, int offset) {
        return query(db, "1 ORDER BY rowid LIMIT CAST(? AS INTEGER) OFFSET CAST(? AS INTEGER)",
                new String[]{String.valueOf(limit), String.valueOf(offset)});
    }

    public static List<Booking> getReservationsPage(SQLiteDatabase db, int limit, int offset) {
        return query(db, RESERVATION, "1 ORDER BY rowid LIMIT CAST(? AS INTEGER) OFFSET CAST(? AS INTEGER)",
                new String[]{String.valueOf(limit), String.valueOf(offset)});
    }

    public static boolean hasBookings(SQLiteDatabase db) {
        return DaoSupport.exists(db, "SELECT 1 FROM Book");
    }

    // ---- removing bookings

    /** Removes the booking, its reservation and its chat. */
    public static void removeBooking(SQLiteDatabase db, String bookId) {
        db.delete(BOOK, "bookId = ?", new String[]{bookId});
        db.delete(RESERVATION, "bookId = ?", new String[]{bookId});
        db.delete(MESSAGE, "bookId = ?", new String[]{bookId});
    }

    public static void removeByTrip(SQLiteDatabase db, String tripId) {
        db.delete(BOOK, "tripId = ?", new String[]{tripId});
        db.delete(RESERVATION, "tripId = ?", new String[]{tripId});
    }

    public static void clearPending(SQLiteDatabase db) {
        db.delete(BOOK, "status IN (?, ?)", PENDING);
    }

    /** Removes all bookings and all chat. */
    public static void clearAll(SQLiteDatabase db) {
        db.delete(BOOK, "1", null);
        db.delete(RESERVATION, "1", null);
        db.delete(MESSAGE, "1", null);
    }

    // ---- chat

    /** Stores the line unless one with its id is already stored for the booking. */
    public static void saveChatMessage(SQLiteDatabase db, ChatMessage model, String bookId) {
        if (model.getId() != null && DaoSupport.exists(db, "SELECT 1 FROM Message WHERE messageID = ?", model.getId())) {
            return;
        }
        db.insert(MESSAGE, null, messageValues(model, bookId));
    }

    /** Stores each line under its own booking id. */
    public static void saveChatMessages(SQLiteDatabase db, List<ChatMessage> messages) {
        for (ChatMessage message : messages) {
            saveChatMessage(db, message, message.getBookId());
        }
    }

    public static void updateChatMessage(SQLiteDatabase db, ChatMessage model, String bookId) {
        DaoSupport.upsert(db, MESSAGE, messageValues(model, bookId), "messageID = ?", model.getId());
    }

    /** Oldest first; null when the booking has none. */
    public static ArrayList<ChatMessage> getChatMessages(SQLiteDatabase db, String bookId) {
        ArrayList<ChatMessage> messages = null;
        Cursor cursor = db.rawQuery("SELECT * FROM Message WHERE bookId = ? ORDER BY CAST(time AS INTEGER)",
                new String[]{bookId});
        while (cursor.moveToNext()) {
            if (messages == null) {
                messages = new ArrayList<>();
            }
            ChatMessage message = new ChatMessage();
            message.setBookId(cursor.getString(cursor.getColumnIndex("bookId")));
            message.setId(cursor.getString(cursor.getColumnIndex("messageID")));
            message.setFirstName(cursor.getString(cursor.getColumnIndex("m_firstName")));
            message.setLastName(cursor.getString(cursor.getColumnIndex("M_lastName")));
            message.setSenderAppType(cursor.getString(cursor.getColumnIndex("M_senderAppType")));
            message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
            message.setSender(cursor.getInt(cursor.getColumnIndex("isSender")) > 0);
            message.setStatus(cursor.getInt(cursor.getColumnIndex("m_status")));
            message.setTime(cursor.getString(cursor.getColumnIndex("time")));
            int translated = cursor.getColumnIndex("translated");
            message.setTranslated(cursor.isNull(translated) ? null : cursor.getInt(translated) > 0);
            message.setTranslatedMessage(DaoSupport.fromJson(cursor.getString(cursor.getColumnIndex("translatedMessage")),
                    TranslatedMessage.class));
            messages.add(message);
        }
        cursor.close();
        return messages;
    }

    /** The number of unread lines from the other side, over all bookings. */
    public static int getChatMessageCount(SQLiteDatabase db) {
        return DaoSupport.count(db, "SELECT COUNT(*) FROM Message WHERE isSender = 0 AND m_status = 0");
    }

    public static boolean hasUnreadMessages(SQLiteDatabase db) {
        return getChatMessageCount(db) > 0;
    }

    /** Marks all lines of the booking read (status 1) or unread (status 0). */
    public static void setBookingRead(SQLiteDatabase db, String bookId, boolean read) {
        ContentValues values = new ContentValues();
        values.put("m_status", read ? 1 : 0);
        db.update(MESSAGE, values, "bookId = ?", new String[]{bookId});
    }

    /**
     * Leaves the newest count lines from the other side unread and marks the older ones read.
     */
    public static void setMessageCount(SQLiteDatabase db, String bookId, int count) {
        db.beginTransaction();
        try {
            ContentValues read = new ContentValues();
            read.put("m_status", 1);
            db.update(MESSAGE, read, "bookId = ? AND isSender = 0", new String[]{bookId});
            if (count > 0) {
                Cursor newest = db.rawQuery("SELECT rowid FROM Message WHERE bookId = ? AND isSender = 0"
                        + " ORDER BY CAST(time AS INTEGER) DESC LIMIT CAST(? AS INTEGER)",
                        new String[]{bookId, String.valueOf(count)});
                ContentValues unread = new ContentValues();
                unread.put("m_status", 0);
                while (newest.moveToNext()) {
                    db.update(MESSAGE, unread, "rowid = ?", new String[]{newest.getString(0)});
                }
                newest.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void setMessageStatus(SQLiteDatabase db, String messagesId, int status) {
        ContentValues values = new ContentValues();
        values.put("m_status", status);
        db.update(MESSAGE, values, "messageID = ?", new String[]{messagesId});
    }

    /** The translation state of a line (translated column). */
    public static void setMessageState(SQLiteDatabase db, String messagesId, int state) {
        ContentValues values = new ContentValues();
        values.put("translated", state);
        db.update(MESSAGE, values, "messageID = ?", new String[]{messagesId});
    }

    public static void setTranslatedMessage(SQLiteDatabase db, String messagesId, TranslatedMessage translatedMessage) {
        ContentValues values = new ContentValues();
        values.put("translated", 1);
        values.put("translatedMessage", DaoSupport.toJson(translatedMessage));
        db.update(MESSAGE, values, "messageID = ?", new String[]{messagesId});
    }

    // ---- helpers

    private static ContentValues messageValues(ChatMessage model, String bookId) {
        ContentValues values = new ContentValues();
        values.put("bookId", bookId);
        values.put("messageID", model.getId());
        values.put("m_firstName", model.getFirstName());
        values.put("M_lastName", model.getLastName());
        values.put("M_senderAppType", model.getSenderAppType());
        values.put("message", model.getMessage());
        values.put("isSender", model.isSender() ? 1 : 0);
        values.put("m_status", model.getStatus());
        values.put("time", model.getTime());
        DaoSupport.putBoolean(values, "translated", model.getTranslated());
        values.put("translatedMessage", DaoSupport.toJson(model.getTranslatedMessage()));
        return values;
    }

    private static ContentValues toValues(SQLiteDatabase db, Booking book) {
        ContentValues values = DaoSupport.toValues(book, DaoSupport.columns(db, BOOK), ALIASES);
        putAddress(values, "p_", book.getPickup(), true);
        putAddress(values, "d_", book.getDestination(), false);
        return values;
    }

    /** The pick-up address also has a zone and a time zone; the destination has neither. */
    private static void putAddress(ContentValues values, String prefix, Address address, boolean pickup) {
        Address a = address == null ? new Address() : address;
        double[] geo = a.getGeo();
        values.put(prefix + "address", a.getAddress());
        values.put(prefix + "address_detail", DaoSupport.toJson(a.getAddressDetails()));
        values.put(prefix + "lat", geo != null && geo.length >= 2 ? geo[1] : null);
        values.put(prefix + "lng", geo != null && geo.length >= 2 ? geo[0] : null);
        values.put(prefix + "zip_code", a.getZipCode());
        if (pickup) {
            values.put(prefix + "zone_id", a.getZoneId());
            values.put(prefix + "timezone", a.getTimezone());
        }
    }

    private static Address readAddress(Cursor cursor, String prefix, boolean pickup) {
        int addressIndex = cursor.getColumnIndex(prefix + "address");
        int lat = cursor.getColumnIndex(prefix + "lat");
        int lng = cursor.getColumnIndex(prefix + "lng");
        if (cursor.isNull(addressIndex) && cursor.isNull(lat)) {
            return null;
        }
        Address address = new Address();
        address.setAddress(cursor.getString(addressIndex));
        address.setAddressDetails(DaoSupport.<Address.AddressDetails>fromJson(
                cursor.getString(cursor.getColumnIndex(prefix + "address_detail")), Address.AddressDetails.class));
        if (!cursor.isNull(lat) && !cursor.isNull(lng)) {
            address.setGeo(new double[]{cursor.getDouble(lng), cursor.getDouble(lat)});
        }
        address.setZipCode(cursor.getString(cursor.getColumnIndex(prefix + "zip_code")));
        if (pickup) {
            address.setZoneId(cursor.getString(cursor.getColumnIndex(prefix + "zone_id")));
            address.setTimezone(cursor.getString(cursor.getColumnIndex(prefix + "timezone")));
        }
        return address;
    }

    /**
     * null when nothing matches. The condition is the caller's constant text, which may end with its
     * own ORDER BY; otherwise rows come in the order they were stored.
     */
    private static List<Booking> query(SQLiteDatabase db, String where, String[] args) {
        return query(db, BOOK, where, args);
    }

    private static List<Booking> query(SQLiteDatabase db, String table, String where, String[] args) {
        List<Booking> books = null;
        String order = where.contains("ORDER BY") ? "" : " ORDER BY rowid";
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " WHERE " + where + order, args);
        while (cursor.moveToNext()) {
            if (books == null) {
                books = new ArrayList<>();
            }
            Booking book = DaoSupport.fromCursor(cursor, Booking.class, ALIASES);
            book.setPickup(readAddress(cursor, "p_", true));
            book.setDestination(readAddress(cursor, "d_", false));
            books.add(book);
        }
        cursor.close();
        return books;
    }

    private static void updateBook(SQLiteDatabase db, String bookId, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.update(BOOK, values, "bookId = ?", new String[]{bookId});
    }

    private static void updateBook(SQLiteDatabase db, String bookId, String column, long value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.update(BOOK, values, "bookId = ?", new String[]{bookId});
    }
}
