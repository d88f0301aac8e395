package unnamed

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import global.taas.wez.driver.R
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject
import androidx.lifecycle.viewModelScope as lifecycleViewModelScope

/**
 * Base of the view models (the "presenters" of the fragments). It holds the data access
 * ([repository], injected), the loading / error / empty state the host screen shows, and the
 * request helpers the subclasses launch their calls with.
 *
 * An AppActivity2 creates one per screen and calls [onAttach]; its fragments share it and call the
 * view hooks ([onActivityResumed], [onViewShown], [onViewHidden], [cleanup]).
 */
abstract class BaseViewModel : ViewModel() {

    /** The data access: one local store and one remote source behind a single facade. */
    @Inject
    lateinit var repository: BookingApi

    /** The coroutine scope bound to this view model (cancelled when it is cleared). */
    val viewModelScope: CoroutineScope
        get() = this.lifecycleViewModelScope

    private val loading = MutableLiveData<Boolean>()
    private val empty = MutableLiveData<Boolean>()

    /** True while a request the screen waits for is running. */
    val loadingState: LiveData<Boolean>
        get() = loading

    /** True after a request found nothing to show. */
    val emptyState: LiveData<Boolean>
        get() = empty

    /** The last failure reported with [showError] or [handleError] (true when there was no throwable). */
    val errorState = MutableLiveData<Any?>()

    /** The message the host shows for a reported failure. */
    open val errorMessageRes: Int
        get() = R.string.error_server_unavailable

    @Volatile
    private var isLoadingNow = false

    @Volatile
    private var firstLoad = true

    // ---- state ----

    fun showLoading() {
        setLoading(true)
    }

    fun showProgress() {
        setLoading(true)
    }

    fun hideLoading() {
        setLoading(false)
    }

    fun setLoading(isLoading: Boolean) {
        isLoadingNow = isLoading
        publish(loading, isLoading)
    }

    fun isLoading(): Boolean = isLoadingNow

    fun isFirstLoad(): Boolean = firstLoad

    fun setFirstLoad(firstLoad: Boolean) {
        this.firstLoad = firstLoad
    }

    /** Ends the loading state and shows the empty state. */
    fun showEmpty() {
        setLoading(false)
        publish(empty, true)
    }

    /** Ends the loading state and reports a failure to the host screen. */
    fun showError() {
        setLoading(false)
        publish(errorState, true)
    }

    /** Like [showError], for a failure with its cause ([error] is logged). */
    fun handleError(error: Throwable? = null) {
        if (error != null) Log.w(javaClass.simpleName, "request failed", error)
        setLoading(false)
        publish(errorState, error ?: true)
    }

    /** The failure path of a request: ends loading and reports the failure. */
    fun onRequestError() {
        handleError(null)
    }

    private fun <V> publish(data: MutableLiveData<V>, value: V) {
        if (Looper.myLooper() == Looper.getMainLooper()) data.value = value else data.postValue(value)
    }

    // ---- hooks called by the host activity and its fragments ----

    /** Called once by the host activity after it created (or got back) this view model. */
    open fun onAttach(context: Context) {
    }

    open fun onActivityResumed(activity: Activity) {
    }

    open fun onViewShown() {
    }

    open fun onViewHidden() {
    }

    /** Drops the transient screen state (loading, empty) before the screen reloads. */
    open fun cleanup() {
        setLoading(false)
        publish(empty, false)
    }

    /** The account the driver places VoIP calls from. */
    open fun callerId(): String = repository.getUserName()

    /** Sends the push token (from FCM, or from HMS when [isHMSDevice]) to the server. */
    open fun updatePushToken(token: String, isHMSDevice: Boolean = false) {
        val body = JSONObject()
        body.put("deviceToken", token)
        body.put("isHMSDevice", isHMSDevice)
        launchRequest(viewModelScope, { repository.remoteSource.updateDeviceToken(body) })
    }

    /** Tells the server that the driver opened a push notification of the campaign [campaignId]. */
    fun handleNotificationCampaign(campaignId: String?) {
        if (campaignId.isNullOrEmpty()) return
        val options = repository.getOptions()
        val body = HashMap<String, Any>()
        body["campaignId"] = campaignId
        body["userId"] = options["userId"] ?: ""
        body["fleetId"] = options["fleetId"] ?: ""
        launchRequest(viewModelScope, { repository.remoteSource.trackNotify(body) })
    }

    /** [handleNotificationCampaign] under the name some screens call. */
    fun handleCampaign(campaignId: String?) = handleNotificationCampaign(campaignId)

    /** [handleNotificationCampaign] for the campaign a notification opened this screen for. */
    fun openCampaign(campaignId: String) = handleNotificationCampaign(campaignId)

    // ---- request helpers (named as the subclasses call them) ----

    /** [launchRequest] under the name some subclasses use. */
    fun <T> launchApi(
        scope: CoroutineScope,
        request: suspend () -> T,
        onSuccess: (T) -> Unit = {},
        onError: (Throwable) -> Unit = { Log.w(javaClass.simpleName, "request failed", it) }
    ): Job = launchRequest(scope, request, onSuccess, onError)

    /** [launchRequest] under the name some subclasses use. */
    fun <T> safeLaunch(
        scope: CoroutineScope,
        request: suspend () -> T,
        onSuccess: (T) -> Unit = {},
        onError: (Throwable) -> Unit = { Log.w(javaClass.simpleName, "request failed", it) }
    ): Job = launchRequest(scope, request, onSuccess, onError)

    /** [launchRequest] under the name some subclasses use. */
    fun <T> request(
        scope: CoroutineScope,
        request: suspend () -> T,
        onSuccess: (T) -> Unit = {},
        onError: (Throwable) -> Unit = { Log.w(javaClass.simpleName, "request failed", it) }
    ): Job = launchRequest(scope, request, onSuccess, onError)

    /** [launchRequest] with the parameter names block / onSuccess / onError. */
    fun <T> launchWithCallbacks(
        scope: CoroutineScope,
        block: suspend () -> T,
        onSuccess: (T) -> Unit = {},
        onError: (Throwable) -> Unit = { Log.w(javaClass.simpleName, "request failed", it) }
    ): Job = launchRequest(scope, block, onSuccess, onError)

    /** Fetches, stores the result with [save], then shows it with [onSuccess]; see [networkBoundResource2]. */
    fun <T> launchApiAndSave(
        scope: CoroutineScope,
        request: suspend () -> T,
        onSuccess: (T) -> Unit,
        save: suspend (T) -> Unit,
        onError: (Throwable) -> Unit = { Log.w(javaClass.simpleName, "request failed", it) }
    ): Job = networkBoundResource2(scope, request, onSuccess, save, onError)

    /** [networkBoundResource] under the name some subclasses use: the result, or null on failure. */
    suspend fun <T> apiCall(block: suspend () -> T): T? = networkBoundResource(block)
}
