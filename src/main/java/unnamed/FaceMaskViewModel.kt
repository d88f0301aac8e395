package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Job
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * The face-mask check: the photo taken goes to the server, whose returnCode is the result (0 the
 * mask is worn, -1 it is not, anything else the check failed), null when the photo could not be
 * taken or sent.
 */
class FaceMaskViewModel @Inject constructor() : BaseViewModel() {

    private val result = BookingLiveData<Int?>()
    private var upload: Job? = null

    fun verificationResult(): LiveData<Int?> = result

    fun getFaceMaskRule(): Config.FaceMaskAuth? = repository.getFaceMask()

    fun onPictureSaved(file: File?) {
        if (file == null || file.length() == 0L) {
            result.value = null
            return
        }
        val part = MultipartBody.Part.createFormData("image", file.name, file.asRequestBody("image/jpeg".toMediaTypeOrNull()))
        showProgress()
        upload = launchRequest(
            scope = viewModelScope,
            request = { repository.remoteSource.verifyFaceMask(part) },
            onSuccess = {
                hideLoading()
                val code = it.asJsonObject.get("returnCode")?.asInt
                // a pass is remembered: the check is not asked again within the fleet's time range
                if (code == 0) repository.clearBacklog()
                result.value = code
            },
            onError = {
                hideLoading()
                result.value = null
            }
        )
    }

    /** The driver looks at the rules of the check: a photo still being sent is not waited for. */
    fun onInfoClicked() {
        upload?.cancel()
        hideLoading()
    }

    /** The driver goes on without the check: a photo still being sent is dropped. */
    fun onSkip() {
        upload?.cancel()
    }
}
