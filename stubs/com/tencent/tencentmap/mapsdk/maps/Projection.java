// Stand-in for the Tencent map SDK's Projection (not on Maven Central): converts between screen points and
// coordinates for the camera and view size it was taken at, in Web Mercator with 256-pixel tiles (zoom z
// means a world 256 * 2^z pixels wide) and the camera target at the view's centre.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion;

/**
 * Treats the view as flat and north-up: only the camera's target and zoom place points on screen.
 * The SDK's own map can be rotated and tilted, and any rotation or tilt would change nothing in
 * these conversions.
 */
public class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double x = worldX(camera.target, camera.zoom) + (point.x - width / 2.0);
        double y = worldY(camera.target, camera.zoom) + (point.y - height / 2.0);
        return fromWorld(x, y, camera.zoom);
    }

    public Point toScreenLocation(LatLng latLng) {
        double x = worldX(latLng, camera.zoom) - worldX(camera.target, camera.zoom) + width / 2.0;
        double y = worldY(latLng, camera.zoom) - worldY(camera.target, camera.zoom) + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    static double worldX(LatLng latLng, float zoom) {
        return (latLng.longitude + 180.0) / 360.0 * worldSize(zoom);
    }

    static double worldY(LatLng latLng, float zoom) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latLng.latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static LatLng fromWorld(double x, double y, float zoom) {
        double size = worldSize(zoom);
        double longitude = x / size * 360.0 - 180.0;
        longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        double n = Math.PI - 2 * Math.PI * y / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }
}
