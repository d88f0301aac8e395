/*
 * Shows a camera's live preview on this surface. The holder callback starts the preview when the
 * surface appears or changes size, and stops it when the surface goes. setCamera swaps the camera
 * and starts it at once if the surface already exists; otherwise the preview waits for
 * surfaceCreated.
 */
package unnamed

import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView

/** Shows the live picture of [camera] (none while it is null); a new camera takes over the surface. */
@Suppress("DEPRECATION")
class CameraPreviewView(context: Context, private var camera: Camera?) : SurfaceView(context), SurfaceHolder.Callback {

    init {
        holder.addCallback(this)
    }

    fun setCamera(camera: Camera?) {
        this.camera = camera
        if (holder.surface?.isValid == true) startPreview()
    }

    private fun startPreview() {
        // Any failure to attach or start the preview is swallowed, so the view just stays blank.
        try {
            camera?.setPreviewDisplay(holder)
            camera?.startPreview()
        } catch (ignore: Throwable) {
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) = startPreview()

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = startPreview()

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        try {
            camera?.stopPreview()
        } catch (ignore: Throwable) {
        }
    }
}
