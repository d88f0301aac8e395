/*
 * Reads and writes start and end margins. It uses the relative margin methods on API 17 and above,
 * and the left and right fields below that.
 */
package unnamed;

import android.os.Build;
import android.view.ViewGroup;

public final class MarginLayoutParamsCompat {

    public static int getMarginStart(ViewGroup.MarginLayoutParams params) {
        // Below API 17, start is always read as left, so right-to-left layouts are not mirrored on
        // those versions.
        return Build.VERSION.SDK_INT >= 17 ? params.getMarginStart() : params.leftMargin;
    }

    public static int getMarginEnd(ViewGroup.MarginLayoutParams params) {
        return Build.VERSION.SDK_INT >= 17 ? params.getMarginEnd() : params.rightMargin;
    }

    public static void setMarginStart(ViewGroup.MarginLayoutParams params, int val) {
        if (Build.VERSION.SDK_INT >= 17) {
            params.setMarginStart(val);
        } else {
            params.leftMargin = val;
        }

    }

    public static void setMarginEnd(ViewGroup.MarginLayoutParams params, int val) {
        if (Build.VERSION.SDK_INT >= 17) {
            params.setMarginEnd(val);
        } else {
            params.rightMargin = val;
        }

    }
}
