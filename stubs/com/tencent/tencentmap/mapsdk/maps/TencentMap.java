// Stand-in for the Tencent map SDK's TencentMap (not on Maven Central): keeps the camera, markers, polylines
// and heat overlays of its MapView and calls its listeners; draws nothing. Camera moves and animations take
// effect at once (onCameraChange then onCameraChangeFinished). The padding is kept but does not shift the
// centre. The camera starts on Beijing at zoom 10.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;
import android.graphics.Rect;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlay;
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinished(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<HeatOverlay> heatOverlays = new ArrayList<>();
    private final Rect padding = new Rect();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private boolean myLocationEnabled;
    private boolean loaded;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedCallback mapLoadedCallback;

    TencentMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** A projection for the current camera and view size. */
    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera, view.getWidth(), view.getHeight()), true);
    }

    /** Not animated: moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    void setCamera(CameraPosition position, boolean finished) {
        camera = position;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position);
            if (finished) {
                cameraChangeListener.onCameraChangeFinished(position);
            }
        }
    }

    void cameraStopped() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChangeFinished(camera);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker[] holder = new Marker[1];
        holder[0] = new Marker(options, () -> markers.remove(holder[0]));
        markers.add(holder[0]);
        return holder[0];
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline[] holder = new Polyline[1];
        holder[0] = new Polyline(options, () -> polylines.remove(holder[0]));
        polylines.add(holder[0]);
        return holder[0];
    }

    public HeatOverlay addHeatOverlay(HeatOverlayOptions options) {
        HeatOverlay[] holder = new HeatOverlay[1];
        holder[0] = new HeatOverlay(options, () -> heatOverlays.remove(holder[0]));
        heatOverlays.add(holder[0]);
        return holder[0];
    }

    /** Removes every marker, polyline and heat overlay. */
    public void clear() {
        markers.clear();
        polylines.clear();
        heatOverlays.clear();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
    }

    public Rect getMapPadding() {
        return new Rect(padding);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** Called once when the view is first attached; not called when set after that. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
    }

    void onLoaded() {
        if (!loaded) {
            loaded = true;
            if (mapLoadedCallback != null) {
                mapLoadedCallback.onMapLoaded();
            }
        }
    }

    /**
     * A tap within radius pixels of a marker's position clicks the top-most such marker; unless the listener
     * consumes the click, the marker shows its info window.
     */
    void onTap(float x, float y, float radius) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point p = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(p.x - x) <= radius && Math.abs(p.y - y) <= radius) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
    }
}
