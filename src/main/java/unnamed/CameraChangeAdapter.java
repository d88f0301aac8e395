/*
 * Adapts a Kotlin no-argument callback to the Tencent map camera listener interface.
 */
package unnamed;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Forwards the end of each camera change to the callback. */
public final class CameraChangeAdapter implements TencentMap.OnCameraChangeListener {

    public final Function0<Unit> callback;

    public CameraChangeAdapter(Function0<Unit> callback) {
        this.callback = callback;
    }

    @Override
    public void onCameraChange(CameraPosition position) { }

    @Override
    public void onCameraChangeFinished(CameraPosition position) {
        // Because of this, the callback runs once per completed camera move, never while the
        // camera is still moving.
        callback.invoke();
    }
}
