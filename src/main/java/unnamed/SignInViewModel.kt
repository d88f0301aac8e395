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
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Signs the driver in with user name and password: the credentials are stored as the driver (login
 * type 1), the access token is requested with the password grant and stored, then the socket login
 * is sent; a sign-in link does the same with the link's code. [signedIn] turns true when the server
 * accepted it; [error] holds the message to show.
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

    /**
     * Stores the credentials as the driver, requests the token and stores it; null when it was
     * issued. A refused request leaves no driver stored.
     */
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
        store.setLoginType(1)
        val token = try {
            repository.remoteSource.requestAccessToken(HashMap())
        } catch (e: Exception) {
            store.clearUser()
            throw e
        }
        if (token.accessToken.isNullOrEmpty()) {
            store.clearUser()
            return R.string.signin_error_server
        }
        store.setUsername(userName)
        store.saveAdditionalInfo(Gson().toJson(token))
        return null
    }

    /**
     * Sends the socket login with the new access token, for the stored driver or, after a link
     * sign-in, for the fleet and this device (the driver the server answers with is stored then);
     * true when the server accepted it.
     */
    private suspend fun socketLogin(context: Context): Boolean {
        val (stored, login) = withContext(Dispatchers.IO) {
            val stored = repository.getDriverInfo()
            val driver = stored ?: ContactInfo().apply { fleetId = repository.displayName; imei = deviceId(context) }
            stored to driver.getUserLogin(stored != null, context).put("accessToken", repository.localSource.getAccessToken())
        }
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
        if (!SocketClient.isAccepted(reply)) return false
        withContext(Dispatchers.IO) {
            if (stored == null) saveDriver(reply, login)
            // a password sign-in stored the driver before the server named it: its user id, names,
            // avatar, phone, email and account state (active, profile complete, review) come with the reply
            else if (stored.userId == null) {
                val answered = Gson().fromJson(Gson().toJsonTree(reply).asJsonObject.get("response"), ContactInfo::class.java)
                repository.localSource.saveDriverInfo(stored.apply {
                    userId = answered?.userId
                    firstName = answered?.firstName
                    lastName = answered?.lastName
                    avatar = answered?.avatar
                    phoneFormat = answered?.phoneFormat ?: phoneFormat
                    email = answered?.email
                    isActive = answered?.isActive
                    isComplete = answered?.isComplete
                    statusReview = answered?.statusReview
                    voipAccount = answered?.voipAccount
                })
            }
            saveLoginSettings(reply)
            // the accepted login registers the driver's VoIP account
            CallManager.register(repository.getDriverInfo()?.voipAccount)
        }
        return true
    }

    /**
     * Keeps the fleet's settings (with its vehicle types) and payment gateways, the driver's referral programme
     * and whether the password is to be changed (the first login's flag) that an accepted login reply
     * carries.
     */
    private fun saveLoginSettings(reply: Any?) {
        val gson = Gson()
        val user = gson.toJsonTree(reply).asJsonObject.get("response")?.takeIf { it.isJsonObject }?.asJsonObject ?: return
        repository.localSource.setFirstLogin(user.get("mustChangePassword")?.asBoolean == true)
        user.get("fleetInfo")?.let { repository.localSource.saveConfig(gson.fromJson(it, Config::class.java)) }
        user.get("paymentMethods")?.let { repository.updatePayments(gson.fromJson(it, Array<PaymentCard>::class.java).toList()) }
        user.get("referralInfo")?.let { repository.localSource.setReferralInfo(gson.fromJson(it, ReferralInfo::class.java)) }
    }

    /** Stores the driver of an accepted login reply ({"response": the driver}) with the fleet and device it logged in with. */
    private fun saveDriver(reply: Any?, login: JSONObject) {
        val gson = Gson()
        val driver = gson.fromJson(gson.toJsonTree(reply).asJsonObject.get("response"), ContactInfo::class.java) ?: return
        driver.fleetId = driver.fleetId ?: login.optString("fleetId")
        driver.imei = login.optString("imei")
        driver.phoneFormat = driver.phoneFormat ?: PhoneFormat()
        driver.driverInfo = driver.driverInfo ?: DriverProfile()
        repository.localSource.saveDriverInfo(driver)
    }

    /**
     * The deep link's sign-in: the link's authorization code (with its state) is exchanged for the
     * access token, then the socket login stores the driver the server answers with. A code the
     * server refuses shows the link's error.
     */
    fun signIn(stateId: String, code: String, context: Context) {
        val appContext = context.applicationContext
        errorData.value = null
        viewModelScope.launch {
            val issued = try {
                withContext(Dispatchers.IO) {
                    val store = repository.localSource
                    val token = repository.remoteSource.requestAccessToken(
                        hashMapOf<String, Any>("grant_type" to "authorization_code", "code" to code, "state" to stateId))
                    // The link signs in whoever the code was issued to, not a driver stored before; a refused code keeps that one.
                    if (!token.accessToken.isNullOrEmpty()) store.clearUser()
                    if (!token.accessToken.isNullOrEmpty()) store.saveAdditionalInfo(Gson().toJson(token))
                    !token.accessToken.isNullOrEmpty()
                }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                AppLogger.log("SignInViewModel", "sign-in link refused: $e")
                false
            }
            if (!issued || !socketLogin(appContext)) {
                fail(R.string.signin_error_link)
                return@launch
            }
            hideLoading()
            signedInData.value = true
        }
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
