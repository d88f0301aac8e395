/*
 * Serves as a base for fragments hosted by an AppActivity2, tracking lifecycle state, registering
 * on the event bus, and passing toolbar, notification, keyboard and location calls to the host
 * activity. onCreateView binds the host and a view model obtained from it, and registers on the
 * bus once. onDestroy unregisters and clears both references, after which the helpers that go
 * through these nullable fields do nothing. Push tokens come from Firebase when GMS is available,
 * otherwise from HMS, and are handed to the presenter. The call helpers pick a dialer intent, a
 * VoIP call or an alert for a missing number.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.huawei.hms.aaid.HmsInstanceId
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.Header
import com.ralvalix.driver.data.source.QUpVoipImpl
import com.ralvalix.driver.ui.voip.CallActivity
import global.taas.wez.driver.R
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseAppFragment<T : BaseViewModel> : BaseFragment() {

    @Inject
    lateinit var bus: EventBus

    /**
     * Set from the host's createViewModel in onCreateView with an unchecked cast to T, and null
     * before that and after onDestroy.
     */
    var presenter: T? = null
    var appActivity: AppActivity2<*>? = null

    private val tag = javaClass.simpleName
    /**
     * Guards bus registration so a view created again registers only once, until onDestroy resets
     * the flag.
     */
    var registered = false

    // 1 created, 2 started, 3 resumed, 4 stopped, 5 destroyed, 6 paused
    var fragmentState = 0

    fun goBack2() {
        appActivity?.cancelAllNotifications()
    }

    fun openBook(bookId: String) {
        val appActivity = appActivity
        // Cancels the host's direct notification keyed by bookId, and does nothing when no host is
        // bound.
        if (appActivity != null) appActivity.cancelDirectNotification(bookId)
    }

    fun cleanupPresenter() {
        presenter?.cleanup()
    }

    /**
     * The base returns false, and subclasses override it to report that they take the back press
     * themselves.
     */
    open fun isHandlingBack(): Boolean {
        return false
    }

    fun requestFcmToken() {
        val context = requireContext()

        // GMS is checked first, so a device with both services gets a Firebase token and reaches
        // the HMS branch only without GMS.
        if (PermissionUtils.isGmsAvailable(context)) {

            FirebaseInstanceId.getInstance()
                .instanceId
                .addOnCompleteListener(::onFcmTokenComplete)
                .addOnFailureListener(::onFcmTokenFailure)

        } else if (PermissionUtils.checkHmsAvailability(requireContext()) == ConnectionResult.SUCCESS) {
            // HMS device
            CoroutineScope(Dispatchers.IO).launch {
                // getToken blocks, so it runs on the IO dispatcher. runCatching swallows any
                // failure, including requireContext throwing if the fragment has detached in the
                // meantime.
                runCatching {
                    val token = HmsInstanceId.getInstance(requireContext()).getToken(getString(R.string.hw_app_id), "HCM")
                    if (!token.isNullOrEmpty()) {
                        // Marks the token as coming from HMS, while the Firebase path calls the
                        // one-argument form.
                        val isHMSDevice = true
                        presenter?.updatePushToken(token, isHMSDevice)
                    }
                }
            }

        }
    }

    private fun onFcmTokenFailure(e: Exception) {
    }

    private fun onFcmTokenComplete(task: Task<InstanceIdResult>) {
        runCatching {
            if (task.isSuccessful) {
                // A null result or token returns from the lambda without updating, and a failed
                // task skips the update entirely.
                val token = task.result?.token ?: return
                presenter?.updatePushToken(token)
            }
        }
    }

    fun requestLocation(location: (Location) -> Unit) {
        appActivity?.requestLocation(location)
    }

    /** Runs [action] with the driver's location (the name BookDetailFragment2 calls [requestLocation] by). */
    fun withLocation(action: (Location?) -> Unit) = requestLocation(action)

    val toolbar: Toolbar?
        get() = appActivity?.toolbar

    /**
     * Falls back to 5 when no host is bound, which is the destroyed code in the fragmentState
     * numbering.
     */
    val activityState: Int get() = appActivity?.state ?: 5

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, args: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        val view = inflater.inflate(layoutId, container, false)
        this.appActivity = getActivity() as? AppActivity2<*>
        this.fragmentState = 1
        // Each view creation replaces presenter with whatever the host returns, or null when the
        // activity is not an AppActivity2.
        this.presenter = this.appActivity?.createViewModel() as? T
        AppLogger.log(tag, "onCreateView")
        if (!registered) {
            registered = true
            bus.register(this)
            AppLogger.log(tag, "register")
        }
        return view
    }

    override fun onDestroy() {
        this.fragmentState = 5
        if (registered) {
            registered = false
            bus.unregister(this)
            AppLogger.log(tag, "unregister")
        }
        // Clearing these makes the delegating helpers no-ops after destruction instead of reaching
        // a finished activity.
        this.appActivity = null
        this.presenter = null
        AppLogger.log(tag, "onDestroy")
        super.onDestroy()
    }

    override fun onPause() {
        this.fragmentState = 6
        AppLogger.log(tag, "onPause")
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        this.fragmentState = 3
        // Rebinds the host on every resume so delegation uses the current activity.
        this.appActivity = getActivity() as? AppActivity2<*>
        presenter?.onActivityResumed(requireActivity())
        AppLogger.log(tag, "onResume")
    }

    override fun onStart() {
        super.onStart()
        this.fragmentState = 2
        AppLogger.log(tag, "onStart")
    }

    override fun onStop() {
        this.fragmentState = 4
        AppLogger.log(tag, "onStop")
        super.onStop()
    }

    fun hideProgress() {
        appActivity?.hideKeyboard()
    }

    fun showLoading() {
        appActivity?.refreshHeader()
    }

    fun schedule(action: () -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Waits 100 ms before running action, and runCatching drops any exception it throws.
            // The job lives in the view lifecycle scope, so it is cancelled if the view is
            // destroyed during the wait. It must be called while a view exists, because
            // viewLifecycleOwner throws otherwise.
            delay(100)
            runCatching { action() }
        }
    }

    abstract val layoutId: Int

    fun setNavigationVisible(visible: Boolean) {
        appActivity?.setHomeAsUpEnabled(visible)
    }

    fun setTitleResource(title: Int) {
        appActivity?.setTitleResource(title)
    }

    fun setToolbarTitle(title: CharSequence) {
        appActivity?.setSubtitle(title)
    }

    fun setActivityTitle(title: CharSequence) {
        appActivity?.setTitle(title)
    }

    /**
     * Sets the header on the host and then registers the host toolbar as the support action bar.
     */
    fun applyHeader(header: Header) {
        appActivity?.setHeader(header)
        (appActivity as AppCompatActivity).setSupportActionBar(toolbar)
    }

    fun showKeyboard(view: View) {
        appActivity?.showKeyboard(view)
    }

    fun onViewShown() {
        presenter?.onViewShown()
    }

    fun onViewHidden() {
        presenter?.onViewHidden()
    }

    /**
     * Keyed by view id and emptied whenever the view is destroyed.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /** Opens the web page [url] (with [query] after "?") in the driver's browser, the chooser titled [title]. */
    fun openWebView(url: String?, query: String?, title: String) {
        if (url.isNullOrEmpty()) return
        // For example, url "a" with query "b=1" opens "a?b=1", and an empty query leaves url as
        // is. The query is appended verbatim, without encoding.
        val page = if (query.isNullOrEmpty()) url else "$url?$query"
        // The chooser shows a picker titled with title instead of opening a default app directly.
        startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(page)), title))
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    fun startCall(
        phoneNumber: String?,
        isMerchant: Boolean = false,
        isFleet: Boolean = false
    ) {
        try {
            // A number counts as missing when it is null, empty, or "no phone" in any letter case,
            // so "No Phone" lowercases to a match.
            val missingPhoneNumber = phoneNumber.isNullOrEmpty() || "no phone" == phoneNumber.lowercase(Locale.US)
            if (missingPhoneNumber) {
                // Fleet wins over merchant when both flags are set.
                val messageId = when {
                    isFleet -> R.string.error_fleet_none_phone
                    isMerchant -> R.string.error_merchant_none_phone
                    else -> R.string.error_none_phone
                }
                appActivity?.showAlertRes(messageId, false)
            } else {
                val uri = Uri.parse("tel:$phoneNumber")
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                startActivity(Intent(Intent.ACTION_DIAL, uri))
            }
        } catch (_: Throwable) {
            // Any failure while building or starting the intent shows the unsupported-call alert.
            appActivity?.showAlertRes(R.string.device_not_support_call, true)
        }
    }

    @SuppressLint("InflateParams")
    fun showCallOptionDialog(
        voipSIP: String?,
        phone: String?,
        name: String?,
        actionsAvailable: Boolean = true,
        bookId: String? = null,
        isFleet: Boolean = false
    ) {
        // Without a SIP address the dialog is skipped and the dialer path runs as a non-merchant
        // call.
        if (voipSIP.isNullOrEmpty()) {
            startCall(phone, isFleet = isFleet)
            return
        }
        // Inflated with a null root because the dialog hosts the view, which is what the
        // InflateParams suppression covers.
        val view = layoutInflater.inflate(R.layout.call_option_dialog, null)
        val btnFreeCall = view.findViewById<Button>(R.id.btnFreeCall)
        val btnRegularCall = view.findViewById<Button>(R.id.btnRegularCall)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)

        // The regular-call button is hidden when there is no phone or actions are not allowed,
        // while free call and cancel always show.
        if (phone.isNullOrEmpty() || !actionsAvailable) {
            btnRegularCall.gone()
        }
        // The dialog is not cancelable, so it closes only through its three buttons, and each of
        // them cancels it first.
        val dialog = requireActivity().createDialogBuilder()
            .setView(view)
            .setCancelable(false)
            .show()
        btnFreeCall.setOnUserClickListener {
            dialog.cancel()
            // If a call is already in progress, this reopens the call screen with its state
            // instead of placing a second VoIP call.
            val activeCall = CallManager.core?.currentCall
            if (activeCall != null) {
                startActivity(CallActivity.start(requireActivity(), activeCall.state, name = name))
            } else {
                val context = requireContext()
                val presenter = presenter!!
                // Starts the VoIP call with the presenter's callerId, the SIP address, name and
                // bookId.
                QUpVoipImpl.startVoipCall(context, presenter.callerId(), voipSIP, name, bookId)
            }
        }
        btnRegularCall.setOnUserClickListener {
            dialog.cancel()
            startCall(phone, isFleet = isFleet)
        }
        btnCancel.setOnUserClickListener {
            dialog.cancel()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy, so the cache is dropped along with
        // it.
        clearViewCache()
    }

    companion object
}
