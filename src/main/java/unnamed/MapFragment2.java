/*
 * Hosts a Tencent map inside a MapContainerView and exposes it through MapControl using Google map
 * model types, copying latitude and longitude between the two LatLng classes. onCreateView must
 * run first, since it creates mapView, mapContainer and tencentMap, and most methods use them
 * without null checks. Gesture callbacks from the container drive camera tracking. onZoomStart
 * starts a repeating poll that compares the tracked coordinate with lastCenter. When it has moved
 * and no gesture sets userInteracting, a 600 ms timer later reports onCameraIdle to mapListener
 * and stops the poll.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.qupworld.mapprovider.map.QUpMap;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.Projection;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.DefaultHeatColorMapper;
import com.tencent.tencentmap.mapsdk.maps.model.DefaultHeatTileGenerator;
import com.tencent.tencentmap.mapsdk.maps.model.HeatDataNode;
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Map fragment backed by a Tencent map view, taking and returning Google map model types.
 */
public final class MapFragment2 extends Fragment implements MapControl, MapEvents, MapContainerView.MapContainerListener {

    public GestureMapView mapView;
    public TencentMap tencentMap;
    public MapContainerView mapContainer;
    /**
     * A screen point whose map coordinate is tracked instead of the camera target. It is null
     * until setFocusPoint is called.
     */
    public Point focusPoint;
    public Disposable pollDisposable;
    public Disposable focusDisposable;
    /**
     * Set by lockCameraScroll and onDoubleTap, and cleared by unlockCameraScroll and onGestureEnd.
     * While it is true, scheduleCameraUpdate schedules no idle timer.
     */
    public boolean userInteracting;
    /**
     * The last coordinate seen by scheduleCameraUpdate or setFocusPoint. A poll tick whose
     * coordinate equals it exactly counts as no movement.
     */
    public LatLng lastCenter;
    public QUpMap.MapStateListener mapListener;

    /**
     * Poll tick handler. It disposes any idle timer still pending, so a camera that keeps moving
     * restarts the 600 ms wait on each tick.
     */
    public static final void onThrottleTick(MapFragment2 fragment, Long tick) {
        Disposable pending = fragment.focusDisposable;
        if (pending != null && !pending.isDisposed()) {
            pending.dispose();
        }
        fragment.scheduleCameraUpdate();
    }

    public static final void logError(Throwable e) {
        e.printStackTrace();
    }

    /**
     * Idle timer handler. It reports the idle camera, then stops the poll so no further ticks run
     * until the next onZoomStart.
     */
    public static final void onCameraSettled(MapFragment2 fragment, Long tick) {
        QUpMap.MapStateListener listener = fragment.mapListener;
        if (listener != null) {
            listener.onCameraIdle();
        }
        fragment.cancelPendingPoll();
    }

    public static final void logCameraError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();
        mapView = new GestureMapView(activity);
        mapContainer = new MapContainerView(activity);
        mapContainer.addView(mapView);
        mapContainer.setMapContainerListener(this);
        mapContainer.setMapEventsListener(this);

        // getMap may return null, and then no UI settings, initial position or load callback are
        // applied.
        tencentMap = mapView.getMap();
        if (tencentMap != null) {
            configureUiSettings();
            moveToLastLocation();
            // This runs after configureUiSettings, so the my-location layer that method enabled
            // ends up disabled.
            setMyLocationEnabled(false);
            if (tencentMap != null) {
                // mapListener is read when the map finishes loading, so a listener set after
                // onCreateView still receives onMapLoaded.
                tencentMap.setOnMapLoadedCallback(() -> {
                    if (mapListener != null) {
                        mapListener.onMapLoaded();
                    }
                });
            }
        }

        return mapContainer;
    }

    /**
     * Centers at zoom 15 without animation on the helper's last known location. It does nothing
     * when no location is known.
     */
    public final void moveToLastLocation() {
        LocationHelper.Companion companion = LocationHelper.Companion;
        FragmentActivity activity = requireActivity();
        Location lastLocation = companion.getInstance(activity).getLastLocation();
        if (lastLocation != null) {
            moveCamera(new com.google.android.gms.maps.model.LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), false);
        }
    }

    public final void configureUiSettings() {
        UiSettings settings = tencentMap.getUiSettings();
        settings.setZoomGesturesEnabled(true);
        settings.setScrollGesturesEnabled(true);
        settings.setTiltGesturesEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setScaleViewEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        setMyLocationEnabled(true);
    }

    public final void startPolling() {
        cancelPendingPoll();
        // The first tick comes after 100 ms and later ticks every 5000 ms. For example,
        // onZoomStart at 0 ms ticks at 100, 5100 and 10100 ms until cancelled. The ticks are
        // handled on the main thread, and the earlier poll is disposed first so that only one
        // runs.
        pollDisposable = Observable
                .interval(100, 5000, TimeUnit.MILLISECONDS)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread()).subscribe(tick -> onThrottleTick(MapFragment2.this, tick), MapFragment2::logError);
    }

    public final void cancelPendingPoll() {
        if (pollDisposable != null) {
            pollDisposable.dispose();
        }
        pollDisposable = null;
    }

    /**
     * Tracks the map coordinate under focusPoint when one is set, otherwise the camera target. Any
     * exception, such as one from a projection that is not ready, is printed and swallowed.
     */
    public final void scheduleCameraUpdate() {
        try {
            LatLng target;
            if (focusPoint != null) {
                target = tencentMap.getProjection().fromScreenLocation(focusPoint);
            } else {
                target = tencentMap.getCameraPosition().target;
            }
            if (lastCenter != null) {
                // Exact double comparison: an unchanged camera returns here without touching the
                // pending timer, so that timer can fire and report the camera as idle.
                if (target.latitude == lastCenter.latitude && target.longitude == lastCenter.longitude) {
                    return;
                }
            }
            if (!userInteracting) {
                // The 600 ms delay is shorter than the 5000 ms poll period, so a timer started on
                // one tick fires before the next tick can cancel it.
                focusDisposable = Observable.timer(600L, TimeUnit.MILLISECONDS)
                        .subscribeOn(AppSchedulers.io())
                        .observeOn(AppSchedulers.mainThread())
                        .subscribe(tick -> onCameraSettled(MapFragment2.this, tick), MapFragment2::logCameraError);
            }
            lastCenter = target;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        if (pollDisposable != null) {
            pollDisposable.dispose();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void clear() {
        tencentMap.clear();
    }

    @Override
    public void setOnMarkerClickListener(final Function1<Object, Unit> listener) {
        // Returns true to mark each marker click as handled after forwarding the marker.
        tencentMap.setOnMarkerClickListener(marker -> {
            listener.invoke(marker);
            return true;
        });
    }

    @Override
    public void enableMarkerInfoWindow() {
        tencentMap.setOnMarkerClickListener(marker -> {
            // A null or empty title shows no info window, but the click is still handled.
            if (!TextUtils.isEmpty(marker.getTitle())) {
                marker.showInfoWindow();
            }
            return true;
        });
    }

    @Override
    public Object addMarker3(MapMarker<?> mapMarker) {
        MarkerOptions options = new MarkerOptions(new LatLng(mapMarker.getLatitude(), mapMarker.getLongitude()));
        options.alpha(mapMarker.getAlpha());
        // A positive resource id takes priority over a bitmap. With neither, the marker keeps the
        // map's default icon.
        if (mapMarker.getIconRes() > 0) {
            options.icon(BitmapDescriptorFactory.fromResource(mapMarker.getIconRes()));
        } else if (mapMarker.getIcon() != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(mapMarker.getIcon()));
        }
        // The anchor is applied only when both coordinates are strictly positive. An anchor of (0,
        // 0.5) is therefore ignored and the default anchor stays.
        if (mapMarker.getAnchorX() > 0 && mapMarker.getAnchorY() > 0) {
            options.anchor(mapMarker.getAnchorX(), mapMarker.getAnchorY());
        }
        // A MapMarker's z-index is always set (0 unless its builder gave one).
        options.zIndex(mapMarker.getZIndex());
        Marker marker = tencentMap.addMarker(options);
        return marker;
    }

    @Override
    public Object addPolyline3(PolylineOptions rectOptions, String color, Integer width) {
        com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions polylineOptions = new com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions();
        ArrayList<LatLng> points = new ArrayList<>();
        for (com.google.android.gms.maps.model.LatLng pointGG : rectOptions.getPoints()) {
            LatLng pointTC = new LatLng(pointGG.latitude, pointGG.longitude);
            points.add(pointTC);
        }
        // A null or empty color falls back to dark gray, and a null width falls back to 5.
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        polylineOptions.color(Color.parseColor(TextUtils.isEmpty(color) ? "#4A4A4A" : color));
        polylineOptions.width(width == null ? 5 : width);
        polylineOptions.addAll(points);
        return tencentMap.addPolyline(polylineOptions);
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        tencentMap.setMyLocationEnabled(enabled);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        tencentMap.setPadding(left, top, right, bottom);
    }

    @Override
    public void setMapInteractive(boolean interactive) {
    }

    @Override
    public void setGesturesEnabled(boolean enabled) {
        // Guards on mapView but uses tencentMap, which is set in the same onCreateView step.
        if (mapView != null) {
            tencentMap.getUiSettings().setScrollGesturesEnabled(enabled);
            tencentMap.getUiSettings().setZoomGesturesEnabled(enabled);
        }
    }

    @Override
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    @Override
    public void zoomToBounds(LatLngBounds bounds, Integer padding, boolean animate) {
        // Returns early before onCreateView has created the container.
        if (mapContainer == null) {
            return;
        }
        Rect screenMapPadding = tencentMap.getMapPadding();
        // One third of the container height is reserved at the bottom. For example, a container
        // 1200 px high with map padding left 10 and bottom 20 gives left 80 and bottom 420.
        int bottomSheetPadding = mapContainer.getHeight() / 3;
        int leftPadding = screenMapPadding.left + 70;
        int rightPadding = screenMapPadding.right + 70;
        int topPadding = screenMapPadding.top + 70;
        int bottomPadding = screenMapPadding.bottom + bottomSheetPadding;
        LatLng southwest = new LatLng(bounds.southwest.latitude, bounds.southwest.longitude);
        LatLng northeast = new LatLng(bounds.northeast.latitude, bounds.northeast.longitude);
        com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds latLngBounds2 = new com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds(southwest, northeast);
        try {
            // The padding values are passed in the order left, right, top, bottom.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBoundsRect(latLngBounds2, leftPadding, rightPadding, topPadding, bottomPadding);
            if (animate) {
                if (tencentMap != null) {
                    tencentMap.animateCamera(cameraUpdate);
                }
            } else {
                if (tencentMap != null) {
                    tencentMap.moveCamera(cameraUpdate);
                }
            }
        } catch (Throwable t) {
            // If the padded update throws, the camera jumps without animation to the bounds with
            // zero padding.
            if (tencentMap != null) {
                tencentMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds2, 0));
            }
        }
    }

    @Override
    public Float getZoomLevel() {
        return tencentMap.getCameraPosition().zoom;
    }

    @Override
    public void zoomTo(float zoom) {
        tencentMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    @Override
    public void moveCamera(com.google.android.gms.maps.model.LatLng latLng, boolean animate) {
        // Always zooms to level 15, whatever the current zoom is.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), 15f);
        if (animate) {
            tencentMap.animateCamera(cameraUpdate);
        } else {
            tencentMap.moveCamera(cameraUpdate);
        }
    }

    @Override
    public com.google.android.gms.maps.model.LatLng getCameraCenter() {
        LatLng target = tencentMap.getCameraPosition().target;
        return new com.google.android.gms.maps.model.LatLng(target.latitude, target.longitude);
    }

    @Override
    public Object getVisibleRegion() {
        Projection tencentProjection = tencentMap.getProjection();
        return tencentProjection.getVisibleRegion();
    }

    @Override
    public void setMapListener(QUpMap.MapStateListener mapListener) {
        this.mapListener = mapListener;
    }

    @Override
    public void lockCameraScroll() {
        // Acts only while zoom gestures are enabled, so it has no effect after
        // setGesturesEnabled(false).
        if (tencentMap.getUiSettings().isZoomGesturesEnabled()) {
            userInteracting = true;
            tencentMap.getUiSettings().setScrollGesturesEnabled(false);
        }
    }

    @Override
    public void unlockCameraScroll() {
        // Notifies onMapGesture even when zoom gestures are disabled and scrolling was not
        // re-enabled.
        if (tencentMap.getUiSettings().isZoomGesturesEnabled()) {
            userInteracting = false;
            tencentMap.getUiSettings().setScrollGesturesEnabled(true);
        }
        if (mapListener != null) {
            mapListener.onMapGesture();
        }
    }

    @Override
    public boolean onDoubleTap() {
        userInteracting = true;
        if (mapListener != null) {
            mapListener.onMapGesture();
        }
        return true;
    }

    @Override
    public void onGestureEnd() {
        // Ends tracking: clears the flag and stops the poll, but leaves any pending idle timer
        // running.
        userInteracting = false;
        cancelPendingPoll();
        if (mapListener != null) {
            mapListener.onMapMoving(false);
        }
    }

    @Override
    public void onTouchEnd(MotionEvent motionEvent) {
        // A touch ending cancels the pending idle report, so onCameraIdle fires only from a later
        // poll tick.
        if (focusDisposable != null && !focusDisposable.isDisposed()) {
            focusDisposable.dispose();
        }
        if (mapListener != null) {
            mapListener.onMapTouched();
        }
    }

    @Override
    public void setFocusPoint(Point focus) {
        this.focusPoint = focus;
        mapView.setFocus(focus);
        mapContainer.setCenterCoordinates(focus);
        // Resets lastCenter to the new focus coordinate, so the next poll tick does not count the
        // focus change as camera movement.
        lastCenter = tencentMap.getProjection().fromScreenLocation(focusPoint);
    }

    @Override
    public void setOnCameraIdleListener(Function0<Unit> listener) {
        // Wraps the Kotlin callback so that it runs after each finished camera change.
        tencentMap.setOnCameraChangeListener(new CameraChangeAdapter(listener));
    }

    @Override
    public void onZoomStart() {
        if (mapListener != null) {
            mapListener.onMapMoving(true);
        }
        // startPolling cancels any earlier poll, so repeated zoom starts keep a single poll
        // running.
        startPolling();
    }

    @Override
    public void onMapIdle() {
    }

    @Override
    public Object addHeatOverlay(List<com.google.android.gms.maps.model.LatLng> listLocation, int radius) {
        HeatOverlayOptions overlayOptions = new HeatOverlayOptions();
        ArrayList<HeatDataNode> nodes = new ArrayList<>();
        for (com.google.android.gms.maps.model.LatLng location : listLocation) {
            LatLng latLng = new LatLng(location.latitude, location.longitude);
            // Every location gets the same weight of 1.0, so the intensity reflects only how
            // densely points cluster.
            HeatDataNode node = new HeatDataNode(latLng, 1.0);
            nodes.add(node);
        }
        overlayOptions.nodes(nodes);
        overlayOptions.radius(radius);
        overlayOptions.colorMapper(new DefaultHeatColorMapper()).heatTileGenerator(new DefaultHeatTileGenerator());

        return tencentMap.addHeatOverlay(overlayOptions);
    }

}
