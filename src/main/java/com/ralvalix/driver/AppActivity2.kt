package com.ralvalix.driver

import com.ralvalix.driver.data.source.QUpService
import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ActivityRegistry
import unnamed.AppLogger
import unnamed.BaseAppFragment
import unnamed.BaseViewModel
import unnamed.ErrorMessage
import unnamed.EventBus
import unnamed.ViewUtils

/**
 * Base of every screen: a dagger-injected AppCompatActivity that shows [layoutId], owns one view
 * model of [viewModelClass] (shared with its fragments through [createViewModel]), is registered on
 * the event bus while it lives, and offers the toolbar/header, loading, keyboard, location and
 * notification helpers the screens use.
 *
 * [state] follows the same codes as BaseAppFragment.fragmentState: 1 created, 2 started,
 * 3 resumed, 4 stopped, 5 destroyed, 6 paused (0 before onCreate).
 */
abstract class AppActivity2<VM : BaseViewModel> : AppCompatActivity(), HasAndroidInjector {

    @Inject
    @JvmField
    var androidInjector: DispatchingAndroidInjector<Any>? = null

    /** Builds the view models; without injection the default (no-argument constructor) factory is used. */
    @Inject
    @JvmField
    var viewModelFactory: ViewModelProvider.Factory? = null

    @Inject
    lateinit var bus: EventBus

    /** The layout set as content view in onCreate. */
    abstract val layoutId: Int

    /** The class of the view model this screen and its fragments share. */
    abstract val viewModelClass: Class<VM>

    /** Null until onCreate (or the first [createViewModel]). */
    var viewModel: VM? = null
        private set

    /** The key this screen is registered under in [ActivityRegistry]: one entry per screen class. */
    open val registrationKey: String
        get() = javaClass.name

    var state: Int = 0
        private set

    /** [state] as a function. */
    fun lifecycleStatus(): Int = state

    /** The toolbar acting as action bar: the layout's own, or the one of the last [setHeader]. */
    var toolbar: Toolbar? = null
        private set

    var header: Header? = null
        private set

    private var busRegistered = false
    private var loadingDialog: AlertDialog? = null
    private val pendingLocationCallbacks = ArrayList<(Location) -> Unit>()
    private var locationListener: LocationListener? = null

    /** This screen's injector; before (or without) injection, the application's, if it has one. */
    override fun androidInjector(): AndroidInjector<Any> {
        androidInjector?.let { return it }
        val app = application
        if (app is HasAndroidInjector) return app.androidInjector()
        return AndroidInjector { throw IllegalArgumentException("No injector for ${it.javaClass.name}") }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that restored fragments find their injector.
        if (application is HasAndroidInjector) {
            AndroidInjection.inject(this)
        }
        super.onCreate(savedInstanceState)
        state = 1
        setContentView(layoutId)
        setUpActivity()
        createViewModel()
        if (!busRegistered && this::bus.isInitialized) {
            bus.register(this)
            busRegistered = true
        }
        AppLogger.log(javaClass.simpleName, "onCreate")
    }

    /**
     * Finds the layout's toolbar (the first [Toolbar] in the content view) and makes it the action
     * bar. Safe to call again: a toolbar already in use is kept.
     */
    open fun setUpActivity() {
        if (toolbar != null) return
        val content = findViewById<ViewGroup>(android.R.id.content) ?: return
        val found = findToolbar(content) ?: return
        toolbar = found
        if (found is Header) header = found
        try {
            setSupportActionBar(found)
        } catch (e: IllegalStateException) {
            // The theme brings its own action bar (not a NoActionBar theme): the toolbar stays a
            // plain view.
            AppLogger.log(javaClass.simpleName, "toolbar not used as action bar: ${e.message}")
        }
    }

    private fun findToolbar(view: View): Toolbar? {
        if (view is Toolbar) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val found = findToolbar(view.getChildAt(i))
                if (found != null) return found
            }
        }
        return null
    }

    /**
     * The view model of this screen, created once per activity instance through the injected
     * factory; the loading state it reports drives [showLoading] and [hideLoading], and its error
     * and empty states show its error message.
     */
    fun createViewModel(): VM {
        viewModel?.let { return it }
        val factory = viewModelFactory ?: defaultViewModelProviderFactory
        val vm = ViewModelProvider(this, factory).get(viewModelClass)
        viewModel = vm
        vm.loadingState.observe(this) { loading ->
            if (loading == true) showLoading() else hideLoading()
        }
        vm.errorState.observe(this) { error ->
            if (error != null) {
                vm.errorState.value = null
                showAlertRes(vm.errorMessageRes, false)
            }
        }
        // A request that brought nothing back (showEmpty) tells the driver as a failure does.
        vm.emptyState.observe(this) { empty ->
            if (empty == true) showAlertRes(vm.errorMessageRes, false)
        }
        vm.onAttach(this)
        return vm
    }

    override fun onStart() {
        super.onStart()
        state = 2
    }

    override fun onResume() {
        super.onResume()
        state = 3
    }

    override fun onPause() {
        state = 6
        super.onPause()
    }

    override fun onStop() {
        state = 4
        super.onStop()
    }

    override fun onDestroy() {
        state = 5
        hideLoading()
        stopLocationUpdates()
        pendingLocationCallbacks.clear()
        if (busRegistered) {
            busRegistered = false
            bus.unregister(this)
        }
        ActivityRegistry.instance.unregister(this, registrationKey)
        AppLogger.log(javaClass.simpleName, "onDestroy")
        super.onDestroy()
    }

    /** Back goes first to the screen's shown fragments (BaseAppFragment.isHandlingBack), then to the activity. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val handled = supportFragmentManager.fragments.any { it is BaseAppFragment<*> && it.isVisible && it.isHandlingBack() }
        @Suppress("DEPRECATION")
        if (!handled) super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow of the toolbar behaves as the back key.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // ---- toolbar and header ----

    /** Makes the header's toolbar the one this screen uses (the caller sets it as action bar). */
    fun setHeader(header: Header) {
        this.header = header
        this.toolbar = header
    }

    /** Shows the current title on the toolbar again (the options menu stays as the screen set it). */
    fun refreshHeader() {
        toolbar?.title = title
    }

    fun setHomeAsUpEnabled(enabled: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    fun enableHomeAsUp(enabled: Boolean) {
        setHomeAsUpEnabled(enabled)
    }

    fun setTitleResource(titleRes: Int) {
        setTitle(titleRes)
    }

    fun setSubtitle(subtitle: CharSequence?) {
        val bar = supportActionBar
        if (bar != null) bar.subtitle = subtitle else toolbar?.subtitle = subtitle
    }

    // ---- loading, alerts, keyboard ----

    /** A modal progress dialog; a second call while it shows does nothing. */
    open fun showLoading() {
        if (isFinishing || isDestroyed) return
        if (loadingDialog?.isShowing == true) return
        val dialog = AlertDialog.Builder(this)
            .setView(ProgressBar(this))
            .setCancelable(false)
            .create()
        loadingDialog = dialog
        dialog.show()
    }

    open fun hideLoading() {
        loadingDialog?.let { if (it.isShowing) it.dismiss() }
        loadingDialog = null
    }

    fun dismissLoading() {
        hideLoading()
    }

    /** Shows the message of [messageRes]; [isLong] keeps it on screen longer. */
    fun showAlertRes(messageRes: Int, isLong: Boolean) {
        ViewUtils.showAlertRes(this, messageRes, isLong)
    }

    /** Shows a message the server sent ([popup]) in a dialog the driver closes. */
    fun showPopup(popup: ErrorMessage) {
        AlertDialog.Builder(this).setMessage(popup.message).setPositiveButton(android.R.string.ok, null).show()
    }

    fun hideKeyboard() {
        val view = currentFocus ?: window?.decorView ?: return
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(view: View) {
        view.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Runs [action] 100 ms later, only while this activity's lifecycle is alive; an exception it
     * throws is logged and dropped.
     */
    fun schedule(action: () -> Unit) {
        lifecycleScope.launch {
            delay(100)
            runCatching { action() }.onFailure { AppLogger.log(javaClass.simpleName, "schedule: $it") }
        }
    }

    // ---- notifications and service ----

    fun cancelAllNotifications() {
        notificationManager()?.cancelAll()
    }

    /** Removes the notification posted for [bookId] (tag "direct_tag", id = the booking's hash). */
    fun cancelDirectNotification(bookId: String) {
        notificationManager()?.cancel(DIRECT_TAG, bookId.hashCode())
    }

    private fun notificationManager(): NotificationManager? =
        getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

    /** Starts the driver's background service unless it is already running. */
    @Suppress("DEPRECATION")
    fun startServiceIfNotRunning() {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val running = manager?.getRunningServices(Int.MAX_VALUE)?.any {
            it.service.className == QUpService::class.java.name && it.service.packageName == packageName
        } ?: false
        if (running) return
        try {
            ContextCompat.startForegroundService(this, Intent(this, QUpService::class.java))
        } catch (e: RuntimeException) {
            // Starting may be refused (for example from the background); the next screen retries.
            AppLogger.log(javaClass.simpleName, "startService: $e")
        }
    }

    // ---- location ----

    /** Called when the location permission this screen asked for was granted. */
    open fun onLocationGranted() {
    }

    /**
     * Hands the device location to [callback]: at once from the last known fix, otherwise with the
     * next fix. Without the location permission it is asked for first; [callback] is not called
     * when it is refused or no provider is on.
     */
    fun requestLocation(callback: (Location) -> Unit) {
        if (!hasLocationPermission()) {
            pendingLocationCallbacks.add(callback)
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                REQUEST_LOCATION_PERMISSION
            )
            return
        }
        deliverLocation(callback)
    }

    private fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    @SuppressLint("MissingPermission")
    private fun deliverLocation(callback: (Location) -> Unit) {
        val manager = getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        val providers = manager.getProviders(true)
        var best: Location? = null
        for (provider in providers) {
            val last = try {
                manager.getLastKnownLocation(provider)
            } catch (e: SecurityException) {
                null
            } ?: continue
            if (best == null || last.time > best.time) best = last
        }
        if (best != null) {
            callback(best)
            return
        }
        val provider = when {
            providers.contains(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
            providers.contains(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
            providers.isNotEmpty() -> providers[0]
            else -> return
        }
        pendingLocationCallbacks.add(callback)
        if (locationListener != null) return
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                stopLocationUpdates()
                val callbacks = ArrayList(pendingLocationCallbacks)
                pendingLocationCallbacks.clear()
                callbacks.forEach { it(location) }
            }

            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            }

            override fun onProviderEnabled(provider: String) {
            }

            override fun onProviderDisabled(provider: String) {
            }
        }
        locationListener = listener
        try {
            manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
        } catch (e: SecurityException) {
            locationListener = null
            pendingLocationCallbacks.remove(callback)
        }
    }

    private fun stopLocationUpdates() {
        val listener = locationListener ?: return
        locationListener = null
        (getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.removeUpdates(listener)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_LOCATION_PERMISSION) return
        val callbacks = ArrayList(pendingLocationCallbacks)
        pendingLocationCallbacks.clear()
        if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            onLocationGranted()
            callbacks.forEach { deliverLocation(it) }
        }
    }

    companion object {
        const val REQUEST_LOCATION_PERMISSION = 7301
        private const val DIRECT_TAG = "direct_tag"

        /** How many times, and when last, a banner was shown on the home screen and on other screens. */
        @JvmStatic
        var homeBannerCount: Int = 0

        @JvmStatic
        var homeBannerTime: Long = 0L

        @JvmStatic
        var otherBannerCount: Int = 0

        @JvmStatic
        var otherBannerTime: Long = 0L
    }
}
