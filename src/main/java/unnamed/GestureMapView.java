/*
 * Map view that intercepts touch input to add its own double-tap and pinch zoom. Each event goes
 * first to a ScaleGestureDetector, then to a GestureDetectorCompat. A double tap animates a
 * one-level zoom-in, and a pinch moves the camera by an amount derived from the change in
 * horizontal finger span. The scaling flag, written by the scale listener and read in
 * dispatchTouchEvent, decides with the double-tap result whether an event is consumed here or
 * passed to the base MapView. Both zoom paths anchor on focusPoint when it is set.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.core.view.GestureDetectorCompat;

import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;

public final class GestureMapView extends MapView {
    public final GestureDetector.SimpleOnGestureListener doubleTapListener;
    /**
     * Optional zoom anchor passed to zoomBy as a screen point; while null, both zoom paths call
     * the single-argument zoomBy instead.
     */
    public Point focusPoint;
    public GestureDetectorCompat touchDetector;
    public ScaleGestureDetector scaleDetector;
    /**
     * True between onScaleBegin and onScaleEnd; while true, every event is consumed here rather
     * than reaching the base view.
     */
    public boolean scaling;
    public final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener;
    public static final GestureMapView.Companion companion = new GestureMapView.Companion();

    public final void setFocus(Point focus) {
        this.focusPoint = focus;
    }

    /**
     * Must run after both listeners are assigned, since each detector keeps the listener reference
     * it receives; the constructor calls it as its last step.
     */
    public final void initDetectors(Context context) {
        this.touchDetector = new GestureDetectorCompat(context, this.doubleTapListener);
        this.scaleDetector = new ScaleGestureDetector(context, this.scaleListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The scale detector sees the event first so that onScaleBegin can set scaling before the
        // flag is checked below.
        ScaleGestureDetector scaleGestureDetector = this.scaleDetector;
        scaleGestureDetector.onTouchEvent(event);
        boolean hasTouch = false;
        GestureDetectorCompat gestureDetector = this.touchDetector;
        // True when a listener callback reports the event as handled, as onDoubleTap does.
        boolean doubleTap = gestureDetector.onTouchEvent(event);
        if (doubleTap || this.scaling) {
            hasTouch = true;
        }

        // Consumed events are not forwarded, so the base map does not also pan or zoom on them.
        return hasTouch ? true : super.dispatchTouchEvent(event);
    }

    public GestureMapView(Context context) {
        super(context);
        this.doubleTapListener = (new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Point point = GestureMapView.focusOf(GestureMapView.this);
                if (point != null) {
                    TencentMap map = GestureMapView.this.getMap();
                    map.animateCamera(CameraUpdateFactory.zoomBy(1.0F, point));
                } else {
                    TencentMap map = GestureMapView.this.getMap();
                    map.animateCamera(CameraUpdateFactory.zoomBy(1.0F));
                }

                return true;
            }
        });
        this.scaleListener = (new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            public float lastSpan;

            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                float currentSpanX = GestureMapView.companion.getSpanX(scaleGestureDetector);

                // ratio of the horizontal span to the one of the previous step
                float deltaScale;
                // Example: lastSpan 200 and current span 300 give 1.5, so zoomBy(1.0) adds one
                // level; a current span of 100 gives 0.5 and zoomBy(-1.0). A zero lastSpan yields
                // 1 and therefore a zero zoom step.
                if (this.lastSpan > 0.0F) {
                    deltaScale = currentSpanX / this.lastSpan;
                } else {
                    deltaScale = 1.0F;
                }

                Point point = GestureMapView.focusOf(GestureMapView.this);
                if (point != null) {
                    TencentMap map = GestureMapView.this.getMap();
                    // moveCamera applies each small step immediately, unlike the animated
                    // double-tap zoom.
                    map.moveCamera(CameraUpdateFactory.zoomBy(2 * (deltaScale - 1), point));
                } else {
                    TencentMap map = GestureMapView.this.getMap();
                    map.moveCamera(CameraUpdateFactory.zoomBy(2 * (deltaScale - 1)));
                }

                // Storing the current span makes the next ratio relative to this step rather than
                // to the gesture start.
                this.lastSpan = currentSpanX;
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                GestureMapView.setScaling(GestureMapView.this, true);
                // Seeds lastSpan so that the first onScale compares against the span at the start
                // of the gesture.
                this.lastSpan = GestureMapView.companion.getSpanX(scaleGestureDetector);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                GestureMapView.setScaling(GestureMapView.this, false);
                super.onScaleEnd(detector);
            }
        });
        this.initDetectors(context);
    }

    /**
     * Static accessors let the anonymous listeners read and write the view's fields.
     */
    public static final Point focusOf(GestureMapView view) {
        return view.focusPoint;
    }

    public static final void setScaling(GestureMapView view, boolean scaling) {
        view.scaling = scaling;
    }

    public static final class Companion {
        /**
         * getCurrentSpanX requires API level 11, which the annotation declares.
         */
        @TargetApi(11)
        public final float getSpanX(ScaleGestureDetector scaleGestureDetector) {
            return scaleGestureDetector.getCurrentSpanX();
        }

        public Companion() {
        }
    }
}
