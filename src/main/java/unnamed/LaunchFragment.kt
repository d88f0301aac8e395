package unnamed

import com.ralvalix.driver.ui.main.MainActivity
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.ralvalix.driver.ui.launcher.LauncherActivity
import global.taas.wez.driver.R
import javax.inject.Inject

/**
 * The launch screen of [LauncherActivity]: the app name and a progress bar while the start-up
 * checks run, or an error text with a retry button when the fleet check failed.
 *
 * Once the activity's [LauncherViewModel] has finished fetching the remote config (applied, or
 * failed with the stored config left in force), the stored fleet code is checked with the server
 * (with the device location when the location permission is granted; it is asked for once when
 * the app declares it):
 * - -2, no fleet code stored: the fleet code screen.
 * - a response, the fleet is known: the update screen when the fleet names a newer app version
 *   than this one; else with a stored driver the socket login runs and then the main
 *   screen opens (the sign-in screen when the server refuses the login or finds no driver after
 *   all); without one, the sign-in screen.
 * - -1 (no response), -4 (unknown fleet), -3 (304): the error state; retry checks again, fetching
 *   the remote config first when that fetch had failed.
 * The launcher finishes when it hands over to the next screen.
 */
class LaunchFragment @Inject constructor() : BaseFragment() {

    private var progress: ProgressBar? = null
    private var errorText: TextView? = null
    private var retryButton: Button? = null

    /** The fleet check of this screen has started (it starts once per remote config outcome). */
    private var checkStarted = false

    /** The location permission was asked for, and the check waits for the answer. */
    private var waitingForPermission = false
    private var permissionAsked = false
    private var navigated = false

    private var checkData: LiveData<Any?>? = null
    private var loginData: LiveData<Int>? = null

    private val permissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            onPermissionAnswered()
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.launch_frag, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progress = view.findViewById(R.id.launchProgress)
        errorText = view.findViewById(R.id.launchError)
        retryButton = view.findViewById(R.id.launchRetry)
        retryButton?.setOnClickListener { retry() }
        showProgress()
        if (savedInstanceState != null) {
            permissionAsked = savedInstanceState.getBoolean(STATE_PERMISSION_ASKED)
            waitingForPermission = savedInstanceState.getBoolean(STATE_WAITING)
        }
        viewModel().remoteConfigState.observe(viewLifecycleOwner) { state ->
            if (state != null && !checkStarted) {
                checkStarted = true
                // A screen re-created while the permission dialog was open gets its answer through
                // permissionRequest: the check runs then.
                if (!waitingForPermission) startCheck()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_PERMISSION_ASKED, permissionAsked)
        outState.putBoolean(STATE_WAITING, waitingForPermission)
    }

    override fun onDestroyView() {
        progress = null
        errorText = null
        retryButton = null
        super.onDestroyView()
    }

    /** Called by [LauncherActivity] when the location permission it asked for was granted. */
    fun onLocationGranted() {
        if (!isAdded) return
        onPermissionAnswered()
    }

    private fun viewModel(): LauncherViewModel {
        val host = requireActivity()
        return (host as? LauncherActivity)?.createViewModel()
            ?: ViewModelProvider(host).get(LauncherViewModel::class.java)
    }

    // ---- the fleet check ----

    private fun startCheck() {
        val context = requireContext()
        if (!hasLocationPermission(context) && !permissionAsked && locationDeclared(context)) {
            permissionAsked = true
            waitingForPermission = true
            permissionRequest.launch(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            )
            return
        }
        runCheck(lastKnownLocation(context))
    }

    /** The permission dialog closed (granted or not): the waiting check runs. */
    private fun onPermissionAnswered() {
        if (!waitingForPermission || view == null) return
        waitingForPermission = false
        runCheck(lastKnownLocation(requireContext()))
    }

    private fun runCheck(location: Location?) {
        showProgress()
        checkData?.removeObservers(viewLifecycleOwner)
        val data = viewModel().checkFleetCode(requireContext().applicationContext, location)
        checkData = data
        data.observe(viewLifecycleOwner) { result -> onFleetChecked(result) }
    }

    private fun onFleetChecked(result: Any?) {
        when (result) {
            -2 -> open(FLEET_ACTIVITY)
            -1 -> showError(R.string.launch_error_no_response)
            -4 -> showError(R.string.launch_error_unknown_fleet)
            -3 -> showError(R.string.launch_error_not_modified)
            is ServerResponse, is FleetInfoResponse -> onKnownFleet()
            else -> showError(R.string.launch_error_no_response)
        }
    }

    private fun onKnownFleet() {
        val vm = viewModel()
        // The fleet's server is stored now: its log level applies from here on.
        vm.loadConfig()
        vm.updateIntent(requireContext())?.let { open(it); return }
        if (vm.userInfo == null) {
            open(SIGN_IN_ACTIVITY)
            return
        }
        loginData?.removeObservers(viewLifecycleOwner)
        val data = vm.login(requireContext().applicationContext)
        loginData = data
        data.observe(viewLifecycleOwner) { code ->
            // 3: no stored driver after all, or the server refused its login; otherwise the login
            // was accepted (1) or not answered (2), and the main screen takes over either way.
            if (code == 3) open(SIGN_IN_ACTIVITY) else open(MainActivity.createIntent(requireActivity()))
        }
    }

    private fun retry() {
        val vm = viewModel()
        showProgress()
        if (vm.remoteConfigState.value == false) {
            // The remote config never arrived: fetch it again, the check follows its outcome.
            checkStarted = false
            vm.remoteConfigState.value = null
            vm.fetchRemoteConfig()
        } else {
            startCheck()
        }
    }

    private fun open(className: String) = open(Intent().setClassName(requireActivity(), className))

    private fun open(intent: Intent) {
        if (navigated) return
        navigated = true
        startActivity(intent)
        requireActivity().finish()
    }

    // ---- views ----

    private fun showProgress() {
        progress?.visibility = View.VISIBLE
        errorText?.visibility = View.GONE
        retryButton?.visibility = View.GONE
    }

    private fun showError(messageRes: Int) {
        progress?.visibility = View.GONE
        errorText?.setText(messageRes)
        errorText?.visibility = View.VISIBLE
        retryButton?.visibility = View.VISIBLE
    }

    // ---- location ----

    private fun hasLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /** Whether the app's manifest asks for a location permission at all (else asking is pointless). */
    private fun locationDeclared(context: Context): Boolean {
        val requested = try {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } ?: return false
        return requested.contains(Manifest.permission.ACCESS_FINE_LOCATION) ||
            requested.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /** The newest last known fix of the enabled providers; null without permission or fix. */
    @SuppressLint("MissingPermission")
    private fun lastKnownLocation(context: Context): Location? {
        if (!hasLocationPermission(context)) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        var best: Location? = null
        for (provider in manager.getProviders(true)) {
            val last = try {
                manager.getLastKnownLocation(provider)
            } catch (e: SecurityException) {
                null
            } ?: continue
            if (best == null || last.time > best.time) best = last
        }
        return best
    }

    private companion object {
        const val FLEET_ACTIVITY = "com.ralvalix.driver.ui.fleetinfo.FleetActivity"
        const val SIGN_IN_ACTIVITY = "com.ralvalix.driver.ui.signin.SignInActivity"
        const val STATE_PERMISSION_ASKED = "launch.permissionAsked"
        const val STATE_WAITING = "launch.waitingForPermission"
    }
}
