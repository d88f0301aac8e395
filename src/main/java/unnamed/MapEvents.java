package unnamed;

import android.view.MotionEvent;

/** The gestures a {@link MapContainerView} sees on the map it holds. */
public interface MapEvents {
    /** A double tap; true when handled. */
    boolean onDoubleTap();

    /** The fingers have left the map after a pinch. */
    void onGestureEnd();

    /** A finger has left the map. */
    void onTouchEnd(MotionEvent motionEvent);

    /** A second finger came down: a pinch begins. */
    void onZoomStart();

    /** A touch ended without moving the map. */
    void onMapIdle();
}
