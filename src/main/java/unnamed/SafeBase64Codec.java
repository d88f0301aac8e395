/*
 * Wraps Android Base64 decoding and encoding so that any exception is logged under logTag and
 * turned into an empty result instead of propagating.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

public class SafeBase64Codec {
    public static final String logTag;

    public static byte[] decodeBase64(String data, int flags) {
        try {
            byte[] decoded = Base64.decode(data, flags);
            return decoded;
        } catch(Exception e) {
            Log.e(logTag, e.getClass().getSimpleName() + " , message2 : " + e.getMessage());
            // Failure returns an empty array, not null, so callers must check the length rather
            // than catch an exception.
            return new byte[0];
        }
    }

    public static String encodeBase64(byte[] data, int flags) {
        String encoded;
        try {
            encoded = Base64.encodeToString(data, flags);
            return encoded;
        } catch(Exception e) {
            Log.e(logTag, e.getClass().getSimpleName() + " , message5 : " + e.getMessage());
            // Encoding failures likewise yield an empty string instead of throwing.
            encoded = "";
            return encoded;
        }
    }

    static {
        logTag = "SafeBase64";
    }
}
