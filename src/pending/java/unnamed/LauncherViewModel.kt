package unnamed

import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.liveData
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import javax.inject.Inject

class LauncherViewModel @Inject constructor() : BaseViewModel() {

    private fun applyConfig(model: ServerRemoteConfig?) {
        bookingApi.addEntry(model)
    }

    fun fetchRemoteConfig() {
        launchWithCallbacks(
            scope = CoroutineScope(Dispatchers.IO),
            block = {
                bookingApi.remoteFetchByKey("wezfleet_d")
            },
            onSuccess = {
                if (it.reset) {
                    applyConfig(null)
                } else {
                    applyConfig(it.domain)
                }
            }
        )
    }


    val authToken: String
        get() = bookingApi.accountId

    val userInfo: ContactInfo?
        get() = bookingApi.driverInfo

    fun isPaused(): Boolean {
        return bookingApi.isPaused
    }

    fun loadConfig() {
        // Read before launching so the request uses the code current at call time, not when the IO
        // block runs.
        val fleetCode = bookingApi.displayName
        launchWithCallbacks(
            scope = CoroutineScope(Dispatchers.IO),
            block = {
                bookingApi.remoteLoadConfig(fleetCode)
            },
            onSuccess = {
                AppLogger.applyLevel(it.level, false)
            }
        )
    }

    fun loadNewFleetInfo() {
        val model = userInfo
        // Skips the fetch when the stored fleet already matches the current code; a null model
        // with a non-null code falls through and then fails on the forced unwrap below.
        if (model?.fleetId == bookingApi.displayName) return
        launchWithCallbacks(
            scope = CoroutineScope(Dispatchers.IO),
            block = {
                bookingApi.remoteLoadFleetInfo(model?.fleetId!!, authToken)
            }
        )
    }

    fun checkFleetCode(context: Context, location: Location?): LiveData<Any?> {
        return liveData {
            val code = bookingApi.displayName
            // An empty fleet code emits -2 and stops before any region work or network call.
            if (code.isEmpty()) {
                emit(-2)
                return@liveData
            }
            applyRegionSettings(location, context)

            val countryCode = PermissionUtils.countryRegion(context)


            val networkBoundResource = networkBoundResource {
                bookingApi.remoteRegister(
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
    private suspend fun LiveDataScope<Any?>.emitResult(networkBoundResource: FleetInfoResponse?) {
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
        var languageCode = if (isJordan) "jordan" else bookingApi.language
        val keys = RegionSettings.regionMap()
        languageCode = languageCode.lowercase()
        if (!keys.containsKey(languageCode)) return
        val settings = keys[languageCode]
        // Entries 6 and 5 are passed in swapped order relative to their index, so the parameter
        // order here is deliberate and must match updateSettings.
        bookingApi.updateSettings(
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
            val model = bookingApi.driverInfo
            if (model == null) {
                emit(3)
            } else {
                val userLogin = model.getUserLogin(
                    bookingApi.tripCount == 1,
                    context
                )
                // The request always carries a verify code of "1".
                userLogin.put("verifyCode", "1")
                bookingApi.syncQueries(
                    userLogin, object : Response.Listener {}
                )
            }
        }
    }


}
