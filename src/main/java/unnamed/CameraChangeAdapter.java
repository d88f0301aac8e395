package unnamed;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

/** Forwards the end of each camera change to the callback. */
public final class CameraChangeAdapter implements TencentMap.OnCameraChangeListener {

    public final NoArgCallback<UnitValue> callback;

    public CameraChangeAdapter(NoArgCallback<UnitValue> callback) {
        this.callback = callback;
    }

    @Override
    public void onCameraChange(CameraPosition position) { }

    @Override
    public void onCameraChangeFinished(CameraPosition position) {
        callback.invoke();
    }
}
