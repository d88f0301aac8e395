// Stand-in for the Tencent map SDK's MapView (not on Maven Central): a FrameLayout holding a TencentMap that
// keeps the camera and overlays; it draws no map. A drag pans the camera while scroll gestures are enabled,
// and a tap clicks the marker under it. The map counts as loaded once the view is attached.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

public class MapView extends FrameLayout {

    private final TencentMap map;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private boolean panned;

    public MapView(Context context) {
        super(context);
        map = new TencentMap(this);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new TencentMap(this);
    }

    public TencentMap getMap() {
        return map;
    }

    // Nothing is rendered, so there is nothing to start or stop.
    public void onResume() {
    }

    public void onPause() {
    }

    /** Drops the overlays. */
    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(map::onLoaded);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                panned = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging && map.getUiSettings().isScrollGesturesEnabled()) {
                    CameraPosition camera = map.getCameraPosition();
                    double cx = Projection.worldX(camera.target, camera.zoom) - (x - lastX);
                    double cy = Projection.worldY(camera.target, camera.zoom) - (y - lastY);
                    map.setCamera(new CameraPosition(Projection.fromWorld(cx, cy, camera.zoom), camera.zoom), false);
                    panned = true;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (panned) {
                    map.cameraStopped();
                } else if (!dragging) {
                    map.onTap(x, y, 24 * getResources().getDisplayMetrics().density);
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (panned) {
                    map.cameraStopped();
                }
                return true;
            default:
                return true;
        }
    }
}
