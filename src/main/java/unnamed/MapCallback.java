/*
 * Map listener that reports map events back to a BookDetailFragment2 through the fragment's static
 * forwarding helpers.
 */
package unnamed;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.qupworld.mapprovider.map.QUpMap;

import kotlin.jvm.internal.Intrinsics;

public final class MapCallback extends QUpMap.MapListener {
    public final BookDetailFragment2 fragment;

    public MapCallback(BookDetailFragment2 fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Marks the map ready first, because the fragment's location handler moves the marker only
     * when mapReady is set; then it pads the map using the fare panel height and requests the
     * driver's location.
     */
    @Override
    public void onMapReady() {
        BookDetailFragment2.setMapReady(fragment, true);
        BookDetailFragment2.updateMapPadding$default(fragment, null, 1, null);
        BookDetailFragment2.forwardCurrentLocation(fragment);
    }

    /**
     * Hides both location buttons when no location is available, and RequestLocationAction shows
     * them again once a fix arrives; checkNotNullExpressionValue throws if either view is already
     * gone.
     */
    @Override
    public void onLocationUnavailable() {
        // 隱藏一般位置按鈕
        FloatingActionButton locationButton = (FloatingActionButton) fragment.getCachedView(ViewIds.btn_location);
        Intrinsics.checkNotNullExpressionValue(locationButton, "btn_location");
        UtilsKt.setInvisible(locationButton);

        FloatingActionButton shareLocationButton = (FloatingActionButton) fragment.getCachedView(ViewIds.btn_st_location);
        Intrinsics.checkNotNullExpressionValue(shareLocationButton, "btn_st_location");
        UtilsKt.setInvisible(shareLocationButton);
    }
}
