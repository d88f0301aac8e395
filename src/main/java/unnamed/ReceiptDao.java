package unnamed;

import android.database.Cursor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Receipts, one Receipt row per bookId. Each column takes the BookingFare field of the same name or
 * the one listed in {@link #ALIASES}; nested objects and lists are kept as JSON.
 */
public final class ReceiptDao {

    private static final String RECEIPT = "Receipt";

    /** Receipt column to BookingFare field, where the names differ. */
    private static final Map<String, String> ALIASES;

    static {
        Map<String, String> aliases = new HashMap<>();
        aliases.put("partnerCommissionType", "commissionType");
        aliases.put("partnerCommissionValue", "commissionValue");
        aliases.put("exDestination", "extraDestination");
        aliases.put("otherFee", "otherFees");
        aliases.put("tollFeeLimitActive", "tollFeeLimitDriverInputActive");
        aliases.put("otherFeeLimitActive", "otherFeeLimitDriverInputActive");
        aliases.put("tollFeeLimit", "tollFeeDriverCanInput");
        aliases.put("otherFeeLimit", "otherFeeDriverCanInput");
        aliases.put("surchargeParam", "surchargeParameter");
        aliases.put("paxAvatar", "passengerAvatar");
        aliases.put("maximumPromoValue", "maximumValue");
        aliases.put("driverBalance", "driverCreditBalance");
        ALIASES = Collections.unmodifiableMap(aliases);
    }

    private ReceiptDao() {
    }

    /** Updates the stored receipt of the same booking, or inserts it. */
    public static void saveReceipt(SQLiteDatabase db, BookingFare receipt) {
        DaoSupport.upsert(db, RECEIPT, DaoSupport.toValues(receipt, DaoSupport.columns(db, RECEIPT), ALIASES),
                "bookId = ?", receipt.getBookId());
    }

    public static BookingFare getReceipt(SQLiteDatabase db, String bookId) {
        Cursor cursor = db.rawQuery("SELECT * FROM Receipt WHERE bookId = ?", new String[]{bookId});
        try {
            return cursor.moveToFirst() ? DaoSupport.fromCursor(cursor, BookingFare.class, ALIASES) : null;
        } finally {
            cursor.close();
        }
    }

    public static void removeReceipt(SQLiteDatabase db, String bookId) {
        db.delete(RECEIPT, "bookId = ?", new String[]{bookId});
    }

    public static void clearAll(SQLiteDatabase db) {
        db.delete(RECEIPT, "1", null);
    }
}
