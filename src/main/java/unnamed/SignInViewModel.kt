package unnamed

import android.content.Context
import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import global.taas.wez.driver.R
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import retrofit2.HttpException

/**
 * Signs the driver in with user name and password: the credentials are stored as the driver (login
 * type 1), the access token is requested with the password grant and stored, then the socket login
 * is sent. [signedIn] turns true when the server accepted it; [error] holds the message to show.
 */
class SignInViewModel @Inject constructor() : BaseViewModel() {

    private val signedInData = MutableLiveData(false)
    private val errorData = MutableLiveData<Int?>()

    /** True once the token was issued and the socket login was answered with success. */
    val signedIn: LiveData<Boolean>
        get() = signedInData

    /** The string resource of the failure to show; null while there is none. */
    val error: LiveData<Int?>
        get() = errorData

    fun signInWithPassword(userName: String, password: String, context: Context) {
        val appContext = context.applicationContext
        errorData.value = null
        showLoading()
        viewModelScope.launch {
            val result = try {
                withContext(Dispatchers.IO) { requestToken(userName, password, appContext) }
            } catch (e: HttpException) {
                // The token endpoint answers 400 to a wrong user name or password.
                if (e.code() == 400) R.string.signin_error_credentials else R.string.signin_error_server
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                AppLogger.log("SignInViewModel", "token request failed: $e")
                R.string.signin_error_server
            }
            if (result != null) {
                fail(result)
                return@launch
            }
            val accepted = socketLogin(appContext)
            hideLoading()
            if (accepted) signedInData.value = true else errorData.value = R.string.signin_error_login
        }
    }

    /** Stores the credentials as the driver, requests the token and stores it; null when it was issued. */
    private suspend fun requestToken(userName: String, password: String, context: Context): Int? {
        val store = repository.localSource
        val driver = ContactInfo()
        driver.userName = userName
        driver.password = password
        driver.fleetId = repository.displayName
        driver.imei = store.getDriverInfo()?.imei ?: deviceId(context)
        driver.phoneFormat = PhoneFormat()
        driver.driverInfo = DriverProfile()
        store.saveDriverInfo(driver)
        store.setUsername(userName)
        store.setLoginType(1)
        val token = repository.remoteSource.requestAccessToken(HashMap())
        if (token.accessToken.isNullOrEmpty()) return R.string.signin_error_server
        store.saveAdditionalInfo(Gson().toJson(token))
        return null
    }

    /** Sends the socket login of the stored driver with the new access token; true when the server accepted it. */
    private suspend fun socketLogin(context: Context): Boolean {
        val login = withContext(Dispatchers.IO) {
            val driver = repository.getDriverInfo() ?: return@withContext null
            driver.getUserLogin(true, context).put("accessToken", repository.localSource.getAccessToken())
        } ?: return false
        val answered = AtomicBoolean(false)
        // No answer within LOGIN_TIMEOUT_MS counts as a failed login.
        val reply = withTimeoutOrNull(LOGIN_TIMEOUT_MS) {
            suspendCancellableCoroutine<Any?> { continuation ->
                repository.syncQueries(login, SocketListener { response ->
                    // A reconnect sends the login again to the same listener: only the first answer counts.
                    if (answered.compareAndSet(false, true) && continuation.isActive) continuation.resume(response)
                })
            }
        }
        return accepted(reply)
    }

    /** A reply counts as success unless it is missing or carries a returnCode other than 200. */
    private fun accepted(reply: Any?): Boolean {
        if (reply == null) return false
        val tree = try {
            Gson().toJsonTree(reply)
        } catch (e: Exception) {
            return true
        }
        if (!tree.isJsonObject) return true
        val code = tree.asJsonObject.get("returnCode") ?: return true
        return code.isJsonPrimitive && code.asJsonPrimitive.isNumber && code.asInt == 200
    }

    /**
     * The deep link's sign-in (state and authorization code). No endpoint of the app exchanges such
     * a code for a token, so the link is refused: loading ends and the error is shown.
     */
    @Suppress("UNUSED_PARAMETER")
    fun signIn(stateId: String, code: String, context: Context) {
        AppLogger.log("SignInViewModel", "sign-in link not supported (state $stateId)")
        // Posted, so it lands after the caller's setLoading(true).
        viewModelScope.launch(Dispatchers.Main) { fail(R.string.signin_error_link) }
    }

    private fun fail(messageRes: Int) {
        hideLoading()
        errorData.value = messageRes
    }

    private fun deviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    private companion object {
        const val LOGIN_TIMEOUT_MS = 30_000L
    }
}
