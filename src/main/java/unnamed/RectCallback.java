/*
 * Callback contract through which a caller passes a changed RectF to the implementer.
 */
package unnamed;

import android.graphics.RectF;

public interface RectCallback {
    void onRectChanged(RectF rect);
}
