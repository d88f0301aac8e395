package unnamed;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.qupworld.mapprovider.map.QUpMap;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * What a map provider's fragment (MapFragment2 over the Tencent map) does for the screens: markers,
 * polylines and a heat overlay given in Google's model types, the camera, padding and gestures, and
 * the camera and gesture events handed to a {@link QUpMap.MapStateListener}.
 */
public interface MapControl {
    void clear();

    void setOnMarkerClickListener(Function1<Object, Unit> listener);

    void enableMarkerInfoWindow();

    /** Adds the marker; gives the provider's marker. */
    Object addMarker3(MapMarker<?> mapMarker);

    /** Adds the line in the colour ("#RRGGBB", null for the default) and width (null for the default); gives the provider's line. */
    Object addPolyline3(PolylineOptions rectOptions, String color, Integer width);

    void setMyLocationEnabled(boolean enabled);

    void setPadding(int left, int top, int right, int bottom);

    void setMapInteractive(boolean interactive);

    void setGesturesEnabled(boolean enabled);

    void setRotateGesturesEnabled(boolean enabled);

    void zoomToBounds(LatLngBounds bounds, Integer padding, boolean animate);

    Float getZoomLevel();

    void zoomTo(float zoom);

    void moveCamera(LatLng latLng, boolean animate);

    LatLng getCameraCenter();

    /** The provider's visible region. */
    Object getVisibleRegion();

    void setMapListener(QUpMap.MapStateListener mapListener);

    /** The screen point the camera zooms around and reports as its centre. */
    void setFocusPoint(Point focus);

    void setOnCameraIdleListener(Function0<Unit> listener);

    /** Adds a heat overlay of the points, each of weight 1, blurred over the radius; gives the provider's overlay. */
    Object addHeatOverlay(List<LatLng> listLocation, int radius);
}
