// Stand-in for the Tencent map SDK's HeatOverlay (not on Maven Central): a heat map kept by its TencentMap;
// draws nothing.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class HeatOverlay {

    private final HeatOverlayOptions options;
    private final Runnable onRemove;

    /** Made by TencentMap.addHeatOverlay; onRemove takes it off the map. */
    public HeatOverlay(HeatOverlayOptions options, Runnable onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public void remove() {
        onRemove.run();
    }
}
