/*
 * Runs a front-camera face-mask check. Each resume opens the front camera and attaches it to a
 * preview view. Tapping start either sends the user to this app's settings page when camera
 * permission is denied, or takes a photo whose processed JPEG file goes to the presenter. The
 * presenter's verification result then shows a retry state or closes the activity with RESULT_OK.
 * onViewCreated must build cameraPreview before onResume attaches a camera to it, and onPause
 * releases the camera so the next resume reopens it.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import global.taas.wez.driver.R
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import javax.inject.Inject

class FaceMaskFragment @Inject constructor() : BaseAppFragment<FaceMaskViewModel>() {
    private var camera: Camera? = null
    private var cameraPreview: CameraPreviewView? = null
    private var pictureCallback: Camera.PictureCallback? = null

    override val layoutId: Int
        get() = R.layout.face_mask_frag

    override fun isHandlingBack(): Boolean = true

    /**
     * True only after onResume has opened a camera and attached it to the preview, and cleared by
     * releaseCamera, so a start tap while no camera is held does nothing.
     */
    private var cameraReady = false

    override fun onResume() {
        super.onResume()
        // Resets the controls that a capture disables and that a failed result relabels to retry.
        view?.findViewById<TextView>(R.id.tv_start)?.run {
            text = getString(R.string.start)
            isEnabled = true
        }
        view?.findViewById<ImageView>(R.id.imv_info)?.isEnabled = true
        val context = requireContext()
        // Leaving when no front camera is found shows the same alert as having no camera at all.
        if (hasCamera(context) && findFrontCameraId()!=-1) {
            // Any open failure, such as a busy camera or denied permission, is swallowed and
            // leaves cameraReady false, so capture taps are ignored.
            try {
                // Opens a camera only when none is held, so a second resume without a pause does
                // not open another.
                if (camera == null) {
                    val id = findFrontCameraId()
                    camera = Camera.open(id)
                    camera?.setDisplayOrientation(90)

                    pictureCallback = createPictureCallback()
                    cameraPreview!!.setCamera(camera)
                    cameraReady = true
                }
            } catch (ignore: Throwable) {
            }
        } else {
            activity?.showAlert("Sorry, your phone does not have a camera!", false)
            activity?.finish()
        }


    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        setupCameraPreview()

        // Observed with viewLifecycleOwner, so result updates stop reaching this view once it is
        // destroyed.
        presenter!!.verificationResult()
            .observe(viewLifecycleOwner) {
                updateVerificationResult(it)
            }

        view!!.findViewById<TextView>(R.id.tv_start)
            ?.setOnUserClickListener {
                captureOrRequestPermission()
            }

        view!!.findViewById<AppCompatImageView>(R.id.imv_info)
            ?.setOnUserClickListener {
                presenter?.onInfoClicked()
            }

        view!!.findViewById<TextView>(R.id.tv_skip)
            ?.setOnUserClickListener {
                // Skip closes the activity with RESULT_OK and an empty Intent, exactly as a passed
                // check does.
                MainActivity.setFaceMaskShowing(false)
                presenter!!.onSkip()
                val data = Intent()
                activity?.apply {
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }

        // Request camera permission
        val list = mutableListOf<String>()
        // The permission is requested only while it is denied; if the user refuses, a later start
        // tap takes the settings path in captureOrRequestPermission.
        if (PermissionUtils.isPermissionDenied(requireContext(), android.Manifest.permission.CAMERA)) {
            list.add(android.Manifest.permission.CAMERA)
        }
        if (list.isNotEmpty()) {
            requestPermissions(list.toTypedArray(), 105)
        }

    }


    private fun setupCameraPreview() {
        // camera is normally still null here because onResume runs later and attaches it through
        // setCamera.
        cameraPreview = CameraPreviewView(requireContext(), camera)
        (view!!.findViewById<LinearLayout>(R.id.camera_preview)).addView(cameraPreview)
    }

    override fun onPause() {
        super.onPause()
        releaseCamera()
    }

    /**
     * Clears cameraReady before releasing, then nulls camera and detaches it from the preview, so
     * the null check in onResume reopens it next time.
     */
    private fun releaseCamera() {
        cameraReady = false
        camera?.run {
            release()
            camera = null
            cameraPreview?.setCamera(null)
        }
    }

    private fun hasCamera(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    /**
     * Denied permission shows a dialog whose action opens the app's details settings and then
     * returns without capturing. A camera that isn't ready returns silently. Otherwise the UI
     * switches to the capturing state and the photo arrives later through pictureCallback.
     */
    private fun captureOrRequestPermission() {
        // check permission
        val list = mutableListOf<String>()
        if (PermissionUtils.isPermissionDenied(
                requireContext(),
                android.Manifest.permission.CAMERA
            )
        ) {
            list.add(android.Manifest.permission.CAMERA)
        }
        if (list.isNotEmpty()) {
            showConfirmDialog(
                requireActivity(),
                getString(
                    R.string.facemask_camera_require,
                    getString(R.string.app_name)
                )
            ) {
                val intent = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse(
                        "package:${
                            requireActivity()
                                .packageName
                        }"
                    )
                )
                // A settings screen that cannot be launched is ignored; the user stays on this
                // screen.
                try {
                    startActivityForResult(
                        intent,
                        5469
                    )
                } catch (ignore: Throwable) {
                }
            }
            return
        }
        //end check permission

        if (!cameraReady) {
            return
        }

        view!!.findViewById<AppCompatImageView>(R.id.imv_info)?.isEnabled = false

        // Skip becomes available only once a capture has been attempted.
        view!!.findViewById<TextView>(R.id.tv_skip)?.setVisible()

        view!!.findViewById<TextView>(R.id.tv_status)?.run {
            text = getString(R.string.hold_your_phone_still)
            setTextColor(resolveColor(requireContext(), R.color.text))
        }

        view!!.findViewById<TextView>(R.id.tv_description)?.run {
            text = getString(R.string.inform_face_mask_verify)
            setTextColor(resolveColor(requireContext(), R.color.text_hint))
        }

        // Capture picture data to file
        try {
            // Only the JPEG callback is supplied; the shutter, raw and postview callbacks are
            // null. If takePicture throws, the presenter gets null, as it does for a failed save.
            camera?.takePicture(null, null, null, pictureCallback)
        } catch (ignore: Throwable) {
            presenter!!.onPictureSaved(null)
        }
    }

    /**
     * Returns the index of the first front-facing camera in device order, or -1 when there is
     * none.
     */
    private fun findFrontCameraId(): Int {
        val numberOfCameras = Camera.getNumberOfCameras()
        for (i in 0 until numberOfCameras) {
            val info = CameraInfo()
            Camera.getCameraInfo(i, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i
            }
        }
        return -1
    }

    /**
     * Same scan as findFrontCameraId but for a back-facing lens, returning -1 when none exists.
     */
    private fun findBackCameraId(): Int {
        val numberOfCameras = Camera.getNumberOfCameras()
        for (i in 0 until numberOfCameras) {
            val info = CameraInfo()
            Camera.getCameraInfo(i, info)
            if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                return i
            }
        }
        return -1
    }

    private fun createPictureCallback(): Camera.PictureCallback {
        return Camera.PictureCallback { data, cam ->
            saveCapturedPicture(data,cam)
        }
    }

    /**
     * Reports exactly one result to the presenter, the written file or null, and re-attaches the
     * camera to the preview on both paths.
     */
    private fun saveCapturedPicture(data: ByteArray, cam: Camera) {
        // Save the picture
        val outFile = CropActivity.createFile(requireContext())
        try {
            val tmp = processPictureBytes(data)
            // If processing or writing fails, the error is printed and the presenter is given a
            // null file instead.
            FileOutputStream(outFile).use { fos ->
                fos.write(tmp)
            }
        } catch (ignore: Throwable) {
            ignore.printStackTrace()
            presenter!!.onPictureSaved(null)
            cameraPreview!!.setCamera(camera)
            return
        }

        presenter!!.onPictureSaved(outFile)

        cameraPreview!!.setCamera(camera)
    }

    /**
     * Scales to 640x400 without keeping the aspect ratio, then rotates by -90 degrees. A 1920x1080
     * capture becomes 640x400 and then 400 wide by 640 high, and is re-encoded as JPEG at quality
     * 80. Bytes that cannot be decoded make this throw, and the caller's catch turns that into a
     * null result.
     */
    private fun processPictureBytes(_data: ByteArray): ByteArray {
        val bitmap = BitmapFactory.decodeByteArray(_data, 0, _data.size)
        var resizeBitmap = Bitmap.createScaledBitmap(bitmap, 640, 400, true)

        val byteArrayOutputStream = ByteArrayOutputStream()
        val matrix = Matrix()
        matrix.postRotate(-90f)
        resizeBitmap = Bitmap.createBitmap(
            resizeBitmap, 0, 0,
            resizeBitmap.width,
            resizeBitmap.height, matrix, true
        )
        resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * A result of 0 means passed: an info message is shown and the activity finishes with
     * RESULT_OK. Null or any other value shows retry with a red prompt to wear a mask. If a rule
     * exists, is not forced and the result is exactly -1, skip is hidden, the status goes neutral
     * and the red failure text moves to the description. For example, 2 keeps the red status and
     * leaves skip visible.
     */
    private fun updateVerificationResult(faceMaskResult: Int?) {
        if(faceMaskResult == null || faceMaskResult != 0) {

            view!!.findViewById<AppCompatImageView>(R.id.imv_info)?.isEnabled = true

            view!!.findViewById<TextView>(R.id.tv_start).apply {
                isEnabled = true
                text = getString(R.string.retry)
            }

            view!!.findViewById<TextView>(R.id.tv_status).apply {
                setTextColor(
                    resolveColor(requireContext(), R.color.red_3)
                )
                text = getString(R.string.wear_face_mask)
            }
            presenter!!.getFaceMaskRule()?.run {
                if (!isForce && faceMaskResult != null && faceMaskResult == -1) {
                    view!!.findViewById<TextView>(R.id.tv_skip)?.setInvisible()
                    view!!.findViewById<TextView>(R.id.tv_status)?.run {
                        setTextColor(
                            resolveColor(requireContext(), R.color.text)
                        )
                        text =getString(R.string.please_wear_face_mask)
                    }
                    view!!.findViewById<TextView>(R.id.tv_description)?.run {
                        setTextColor(
                            resolveColor(requireContext(), R.color.red_3)
                        )
                        text = getString(R.string.inform_face_mask_verify_failed)
                    }
                }
            }

        } else {
            activity?.showInfoRes(R.string.face_mask_verify_passed, false)
            val data = Intent()
            activity?.apply {
                setResult(Activity.RESULT_OK, data)
                finish()
            }

        }
    }
}
