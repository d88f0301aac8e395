// Stand-in for the Tencent map SDK's CameraUpdateFactory (not on Maven Central). Zoom is kept within 3..20.
// Fitting bounds into a view with no room left (not laid out yet) only centres them and keeps the zoom.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;

/**
 * Each update here builds the new camera from a target and a zoom only. The SDK's own map can be
 * rotated and tilted, but no rotation or tilt is carried into these cameras.
 */
public final class CameraUpdateFactory {

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    private CameraUpdateFactory() {
    }

    static float clampZoom(double zoom) {
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((current, w, h) -> new CameraPosition(current.target, clampZoom(zoom)));
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate((current, w, h) -> new CameraPosition(current.target, clampZoom(current.zoom + amount)));
    }

    /** Zooms keeping the place under the focus point where it is on screen. */
    public static CameraUpdate zoomBy(float amount, Point focus) {
        return new CameraUpdate((current, w, h) -> {
            float zoom = clampZoom(current.zoom + amount);
            double scale = Math.pow(2, zoom - current.zoom);
            double dx = focus.x - w / 2.0;
            double dy = focus.y - h / 2.0;
            double focusX = (Projection.worldX(current.target, current.zoom) + dx) * scale;
            double focusY = (Projection.worldY(current.target, current.zoom) + dy) * scale;
            return new CameraPosition(Projection.fromWorld(focusX - dx, focusY - dy, zoom), zoom);
        });
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, w, h) -> new CameraPosition(latLng, clampZoom(zoom)));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBoundsRect(bounds, padding, padding, padding, padding);
    }

    /** The largest zoom that shows the bounds inside the view less the paddings, centred in that area. */
    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int paddingLeft, int paddingRight,
                                                   int paddingTop, int paddingBottom) {
        return new CameraUpdate((current, w, h) -> {
            double x0 = Projection.worldX(bounds.southwest, 0);
            double x1 = Projection.worldX(bounds.northeast, 0);
            if (x1 < x0) {
                x1 += Projection.worldSize(0);
            }
            double y0 = Projection.worldY(bounds.northeast, 0);
            double y1 = Projection.worldY(bounds.southwest, 0);
            int roomW = w - paddingLeft - paddingRight;
            int roomH = h - paddingTop - paddingBottom;
            float zoom;
            if (roomW <= 0 || roomH <= 0) {
                zoom = current.zoom;
            } else {
                double fit = Math.min(roomW / Math.max(x1 - x0, 1e-9), roomH / Math.max(y1 - y0, 1e-9));
                zoom = clampZoom(Math.log(fit) / Math.log(2));
            }
            double scale = Math.pow(2, zoom);
            double centerX = (x0 + x1) / 2 * scale - (paddingLeft - paddingRight) / 2.0;
            double centerY = (y0 + y1) / 2 * scale - (paddingTop - paddingBottom) / 2.0;
            return new CameraPosition(Projection.fromWorld(centerX, centerY, zoom), zoom);
        });
    }
}
