package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import global.taas.wez.driver.R
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Changes the driver's password on the server ("changePassword") and, once the server took it, in
 * the local store. [changed] turns true on success; [error] holds the message to show.
 */
class ChangePasswordViewModel @Inject constructor() : BaseViewModel() {

    private val changedData = MutableLiveData(false)
    private val errorData = MutableLiveData<Int?>()

    val changed: LiveData<Boolean>
        get() = changedData

    val error: LiveData<Int?>
        get() = errorData

    fun changePassword(oldPassword: String, newPassword: String) {
        errorData.value = null
        showLoading()
        viewModelScope.launch {
            val body = JSONObject().put("oldPassword", oldPassword).put("newPassword", newPassword)
            val response = try {
                repository.remoteLoadNotify(body)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                AppLogger.log("ChangePasswordViewModel", "changePassword failed: $e")
                null
            }
            hideLoading()
            when {
                response == null -> errorData.value = R.string.error_server_unavailable
                response.returnCode == 200 -> {
                    repository.setNewPassword(newPassword)
                    // the first login's change is made: the next start asks for it no more
                    repository.localSource.setFirstLogin(false)
                    changedData.value = true
                }
                else -> errorData.value = R.string.change_password_error_current
            }
        }
    }
}
