package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The frame around a provider's map view: it watches the touches on their way to the map and tells
 * its {@link MapContainerListener} to hold the camera's centre during a pinch (so the map zooms
 * around the centre coordinates instead of panning), and its {@link MapEvents} of double taps,
 * pinches and the fingers leaving.
 */
public final class MapContainerView extends FrameLayout {

    /** Holds the camera's centre still while a pinch zooms, and frees it after. */
    public interface MapContainerListener {
        void lockCameraScroll();

        void unlockCameraScroll();
    }

    private MapContainerListener containerListener;
    private MapEvents eventsListener;
    private Point centerCoordinates;
    private boolean pinching;
    private boolean moved;
    private final GestureDetector doubleTaps;

    public MapContainerView(Context context) {
        super(context);
        doubleTaps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return eventsListener != null && eventsListener.onDoubleTap();
            }
        });
    }

    public void setMapContainerListener(MapContainerListener listener) {
        this.containerListener = listener;
    }

    public void setMapEventsListener(MapEvents listener) {
        this.eventsListener = listener;
    }

    /** The screen point a pinch zooms around. */
    public void setCenterCoordinates(Point center) {
        this.centerCoordinates = center;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        doubleTaps.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                moved = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // a second finger: a pinch, around the centre coordinates when they are set
                if (!pinching) {
                    pinching = true;
                    if (containerListener != null && centerCoordinates != null) containerListener.lockCameraScroll();
                    if (eventsListener != null) eventsListener.onZoomStart();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pinching) {
                    pinching = false;
                    if (containerListener != null) containerListener.unlockCameraScroll();
                    if (eventsListener != null) eventsListener.onGestureEnd();
                } else if (!moved && eventsListener != null) {
                    eventsListener.onMapIdle();
                }
                if (eventsListener != null) eventsListener.onTouchEnd(event);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
