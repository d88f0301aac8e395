package unnamed

import android.content.Context
import android.content.Intent
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import com.google.android.gms.maps.model.LatLng
import com.ralvalix.driver.ui.update.UpdateActivity
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import javax.inject.Inject

class LauncherViewModel @Inject constructor() : BaseViewModel() {

    /**
     * The outcome of the last [fetchRemoteConfig]: true once the fetched config was applied, false
     * when the fetch failed (the stored config stays in force); null while none has finished.
     */
    val remoteConfigState = MutableLiveData<Boolean?>()

    private fun applyConfig(model: ServerRemoteConfig?) {
        repository.addEntry(model)
    }

    fun fetchRemoteConfig() {
        launchWithCallbacks(
            scope = CoroutineScope(Dispatchers.IO),
            block = {
                repository.remoteFetchByKey("wezfleet_d")
            },
            onSuccess = {
                if (it.reset) {
                    applyConfig(null)
                } else {
                    applyConfig(it.domain)
                }
                remoteConfigState.postValue(true)
            },
            onError = {
                AppLogger.log("LauncherViewModel", "remote config not fetched: $it")
                remoteConfigState.postValue(false)
            }
        )
    }


    // Null until a remote config or fleet stored the dispatch server: the getter then throws,
    // which the requests that read it inside their blocks report as a failure.
    val authToken: String
        get() = repository.getAccountId()!!

    val userInfo: ContactInfo?
        get() = repository.getDriverInfo()

    /**
     * The update screen, with the release notes one per line, when the newest app version the
     * fleet names (stored by the fleet check) is newer than this app's own; null otherwise.
     */
    fun updateIntent(context: Context): Intent? {
        val newest = repository.localSource.getVersionName() ?: return null
        val own = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: return null
        val newer = newest.split('.').map { it.toIntOrNull() ?: 0 }
        val current = own.split('.').map { it.toIntOrNull() ?: 0 }
        val diff = (0 until maxOf(newer.size, current.size))
            .map { newer.getOrElse(it) { 0 } - current.getOrElse(it) { 0 } }.firstOrNull { it != 0 } ?: 0
        if (diff <= 0) return null
        val notes = repository.localSource.getVersionInfo()?.lines()?.filter { it.isNotBlank() }
        return UpdateActivity.createIntent(context, 0, null, notes?.let { ArrayList(it) })
    }

    fun isPaused(): Boolean {
        return repository.isPaused
    }

    fun loadConfig() {
        // Read before launching so the request uses the code current at call time, not when the IO
        // block runs.
        val fleetCode = repository.displayName
        launchWithCallbacks(
            scope = CoroutineScope(Dispatchers.IO),
            block = {
                repository.getLogLevel(fleetCode)
            },
            onSuccess = {
                AppLogger.applyLevel(it.level, false)
            }
        )
    }

    fun loadNewFleetInfo() {
        val model = userInfo
        // Skips the fetch when the stored fleet already matches the current code; a stored fleet
        // with a null code falls through and then fails on the forced unwrap below.
        val fleetCode = repository.displayName
        if (model?.fleetId == fleetCode) return
        launchWithCallbacks(
            scope = CoroutineScope(Dispatchers.IO),
            block = {
                repository.getFleetInfoById(fleetCode!!, authToken)
            }
        )
    }

    fun checkFleetCode(context: Context, location: Location?): LiveData<Any?> {
        return liveData {
            val code = repository.displayName
            // An empty fleet code emits -2 and stops before any region work or network call.
            if (code.isNullOrEmpty()) {
                emit(-2)
                return@liveData
            }
            applyRegionSettings(location, context)

            val countryCode = PermissionUtils.countryRegion(context)


            val networkBoundResource = networkBoundResource {
                repository.remoteRegister(
                    authToken,
                    code,
                    countryCode,
                    location,
                    "wezfleet_d"
                )
            }

            emitResult(networkBoundResource)
        }
    }

    // Maps the register response to a status code, or passes it on when it succeeded
    private suspend fun LiveDataScope<Any?>.emitResult(networkBoundResource: ServerResponse?) {
        // Status codes: -1 for no response, -4 for 404, -3 for 304; any other response object is
        // emitted as is.
        if (networkBoundResource == null) {
            emit(-1)
        } else if (networkBoundResource.returnCode == 404) {
            emit(-4)
        } else if (networkBoundResource.returnCode == 304) {
            emit(-3)
        } else {
            emit(networkBoundResource)
        }
    }


    private fun applyRegionSettings(location: Location?, context: Context) {
        // The string comparison is between two fixed literals, so this check decides whether
        // region settings are applied at all; a null location also skips it.
        if (location == null || "wezfleet_d" != "gojosg_d") {
            return
        }
        RegionSettings.saveSettings(RegionSettings.loadSettings(context))
        val isJordan = PolygonUtils.contains(
            context,
            LatLng(location.latitude, location.longitude),
            "jordan_polygon.txt"
        )
        // Inside the polygon the region key is forced to "jordan"; elsewhere the account language
        // is used, lowercased so the map lookup ignores case.
        var languageCode = if (isJordan) "jordan" else repository.language
        val keys = RegionSettings.regionMap()
        languageCode = languageCode.lowercase()
        if (!keys.containsKey(languageCode)) return
        val settings = keys[languageCode]
        // Entries 6 and 5 are passed in swapped order relative to their index, so the parameter
        // order here is deliberate and must match updateSettings.
        repository.updateSettings(
            settings?.get(0),
            settings?.get(1),
            settings?.get(2),
            settings?.get(3),
            settings?.get(4),
            settings?.get(6),
            settings?.get(5)
        )
    }

    fun login(context: Context): LiveData<Int> {
        return liveData {
            val model = repository.getDriverInfo()
            if (model == null) {
                emit(3)
            } else {
                val userLogin = model.getUserLogin(
                    repository.tripCount == 1,
                    context
                )
                // The request always carries a verify code of "1".
                userLogin.put("verifyCode", "1")
                userLogin.put("accessToken", repository.localSource.getAccessToken())
                // The socket login answers through its listener (the reply, or null when it failed
                // or timed out): 1 when the server accepted it, 3 when it refused it (as with no
                // stored driver), 2 when it did not answer.
                val answered = AtomicBoolean(false)
                val reply = suspendCancellableCoroutine<Any?> { continuation ->
                    repository.syncQueries(userLogin, SocketListener { response ->
                        // A reconnect sends the login again to the same listener: only the first
                        // answer counts.
                        if (answered.compareAndSet(false, true)) continuation.resume(response)
                    })
                }
                // the accepted login registers the stored driver's VoIP account
                if (SocketClient.isAccepted(reply)) CallManager.register(model.voipAccount)
                emit(if (reply == null) 2 else if (SocketClient.isAccepted(reply)) 1 else 3)
            }
        }
    }


}
