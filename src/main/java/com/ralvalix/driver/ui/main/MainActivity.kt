/*
 * Runs the driver's home screen: a four-page ViewPager with swiping turned off (trips, map,
 * report, account), driven by a custom bottom bar whose centre button books the driver in or off.
 * Otto @Subscribe handlers and incoming intents refresh badges and pages, or send the driver to
 * booking, queue, deep-link and dispatch screens. RxJava timers drive the book-off countdown, the
 * five-minute intercity poll, banner rotation and a 30-second upload timeout. A profile WebView's
 * file chooser is served by the camera or a content picker. fileUploadCallback and
 * pendingFileResult tie onShowFileChooser, onActivityResult, onRequestPermissionsResult and
 * onResume together.
 */
package com.ralvalix.driver.ui.main

import com.ralvalix.driver.ui.dipatching.DispatchActivity
import com.ralvalix.driver.ui.dispatchinggroup.DispatchGroupActivity
import com.ralvalix.driver.ui.marketplace_detail.MarketPlaceDetailActivity
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.delivery.DeliveryActivity
import com.ralvalix.driver.ui.facemask.FaceMaskActivity
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.ui.change_password.ChangePasswordActivity
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.ralvalix.driver.ui.referral.ReferralActivity
import com.squareup.otto.Subscribe
import global.taas.wez.driver.R
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.main_act.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import unnamed.AccountFragment
import unnamed.AnalyticsTracker
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.Banner
import unnamed.BannerDialog
import unnamed.BaseAppFragment
import unnamed.BookInfoResponse
import unnamed.BookNotifier
import unnamed.BookOffSetting
import unnamed.BookStatusEvent
import unnamed.BookUpdateEvent
import unnamed.Booking
import unnamed.BookingCompletedEvent
import unnamed.DeepLinkUtils
import unnamed.DeletedCountEvent
import unnamed.DialogUtils
import io.reactivex.disposables.Disposable
import unnamed.Config
import unnamed.DriverRefreshEvent
import unnamed.DriverStatus
import unnamed.EmptyStateEvent
import unnamed.EnterQueueEvent
import unnamed.ErrorMessage
import unnamed.FileUtils
import unnamed.ForceEnterEvent
import unnamed.FragmentStatePagerAdapter
import unnamed.InboxUnreadResponse
import unnamed.IncompleteProfileEvent
import unnamed.JsMessage
import unnamed.KickoutEvent
import unnamed.MainViewModel
import unnamed.MapFragment
import io.reactivex.Observable
import unnamed.PermissionUtils
import unnamed.ProfileIncompleteEvent
import unnamed.ProfileUpdatedEvent
import unnamed.ReconnectEvent
import unnamed.RecreateEvent
import unnamed.ReportFragment
import io.reactivex.schedulers.Schedulers
import unnamed.ShareModel
import unnamed.SpaceItem
import unnamed.SpaceOnClickListener
import unnamed.SyncEvent
import unnamed.Tooltip
import unnamed.TripRemovedEvent
import unnamed.TripsFragment
import unnamed.TripsSyncEvent
import unnamed.ViewUtils
import unnamed.createDialogBuilder
import unnamed.setOnUserClickListener
import unnamed.showAlert
import unnamed.WarningProfileDialog

/**
 * Pages are reached only through getPageAt, which returns null until the adapter is set in
 * onCreate. Every page call therefore uses a safe cast and a safe call, and is skipped when the
 * page is missing.
 */
class MainActivity : AppActivity2<MainViewModel>() {

    /**
     * Badge view shown on badgeItemView for unread inbox items; setInboxBadgeVisible does nothing
     * while this is null.
     */
    private var inboxBadgeView: View? = null
    private var badgeItemView: BottomNavigationItemView? = null
    /**
     * Becomes true only at the end of the bottom bar's init callback in onCreate. The bus handlers
     * check it before refreshBadgeCount so that badges are not drawn on a bar that is not yet set
     * up.
     */
    private var isBottomBarReady = false
    /**
     * One-shot timer from scheduleBookOffCheck that ends in checkBookOffCountdown; disposed by
     * stopBookOffCheck or replaced on reschedule.
     */
    private var bookOffTimer: Disposable? = null
    /**
     * Repeating five-minute intercity poll, started in onResume and disposed in onPause.
     */
    private var intercityTimer: Disposable? = null
    /**
     * Pending switch to the next banner; cancelled at the start of every showBanner so only one
     * rotation is ever queued.
     */
    private var bannerRequest: Disposable? = null
    /**
     * Delay before banners are requested again after the banner dialog is closed, set by
     * scheduleBannerRefresh.
     */
    private var bannerTimer: Disposable? = null
    internal var bannerDialog: BannerDialog? = null
    /**
     * Callback of the WebView file input currently open. Each path that finishes a chooser calls
     * onReceiveValue and then sets this to null, so the next onShowFileChooser starts from a clean
     * slate.
     */
    internal var fileUploadCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Accept types of the open file input, read by openFileChooser to build the MIME filter.
     */
    private var fileChooserParams: WebChromeClient.FileChooserParams? = null
    /**
     * True while a chooser result is still on its way (an activity result or a granted
     * permission). onResume answers a waiting callback with an empty selection only when this is
     * false, then resets it.
     */
    private var pendingFileResult: Boolean = false
    /**
     * Lets onResume tell a return from onPause apart from the first resume, so BookNotifier
     * dispatch runs only after a real pause.
     */
    private var wasPaused = false
    /**
     * 30-second guard around picked-file processing; if it fires first, onUploadTimeout abandons
     * the upload.
     */
    private var uploadTimeout: Disposable? = null
    /**
     * Coroutine that resolves the picked file; cancelled by onUploadTimeout while still active.
     */
    private var uploadJob: Job? = null
    /**
     * Starts at -1 so the first showNextBanner increments it to 0 and shows the first banner.
     */
    internal var bannerIndex = -1
    /**
     * Output location passed to the camera intent and read back in onActivityResult for
     * REQUEST_CODE_CAMERA.
     */
    private var cameraImageUri: Uri? = null
    /**
     * Permissions asked for by the last openFileChooser call; onRequestPermissionsResult checks
     * the grant results against this list.
     */
    private var permissionList: ArrayList<String>? = null
    /**
     * Request code to retry once permissions are granted; set to -1 after it has been used.
     */
    private var pendingPermissionRequest: Int = 0
    /**
     * Minutes the next book-off timer waits. setBookOffDuration or checkBookOffCountdown must set
     * it before scheduleBookOffCheck runs.
     */
    private var bookOffMinutes = 0

    override val viewModelClass: Class<MainViewModel>
        get() = MainViewModel::class.java

    override val layoutId: Int
        get() = R.layout.main_act

    /**
     * Ignores the event's contents and re-reads the stored book status from the view model.
     */
    @Subscribe
    fun onBookStatusChanged(event: BookStatusEvent) {
        updateCentreButton(viewModel!!.getBookStatus())
    }

    /**
     * Refreshes the three profile-dependent pages, may show the receive-job tooltip, and books the
     * driver in (active true, no duration) once the profile counts as completed.
     */
    @Subscribe
    fun onProfileUpdated(response: ProfileUpdatedEvent) {
        val mJobFragment: TripsFragment? = getPageAt(PAGE_JOB) as? TripsFragment
        mJobFragment?.updateUnderReviewView()
        val mMapFragment: MapFragment? = getPageAt(PAGE_NAVIGATE) as? MapFragment
        mMapFragment?.onProfileChanged()
        val mAccountFragment: AccountFragment? = getPageAt(PAGE_MORE) as? AccountFragment
        mAccountFragment?.reloadData()
        showReceiveJobTooltip()
        if (viewModel!!.isProfileCompleted()) {
            observeBookStatusChange(true, -1)
        }
    }

    /**
     * Only the "reconnect" action does anything. Location is re-uploaded only while the face-mask
     * screen is up, and the book-off countdown is recomputed from its stored timestamp, so minutes
     * that passed while offline are counted.
     */
    @Subscribe
    fun onReconnectEvent(event: ReconnectEvent) {
        if (event.action == "reconnect") {
            if (faceMaskShowing) {
                uploadCurrentLocation()
            }
            checkBookOffCountdown()
        }
    }

    /**
     * Unlike onBookStatusChanged, takes the status carried by the event itself.
     */
    @Subscribe
    fun onOperationStatus(operation: DriverStatus) {
        updateCentreButton(operation.status)
    }

    /**
     * Leaves the main screen after a completed booking unless the view model says to keep it;
     * otherwise only the badge is refreshed.
     */
    @Subscribe
    fun onVerifyEvent(event: BookingCompletedEvent) {
        if (!viewModel!!.keepMainScreen()) {
            finish()
        } else {
            refreshBadgeCount()
        }
    }

    /**
     * A sync request simply reruns autoLogin with this activity.
     */
    @Subscribe
    @Throws(JSONException::class)
    fun onSyncEvent(event: SyncEvent) {
        viewModel!!.autoLogin(this)
    }

    /**
     * Marks the profile as in progress, refreshes the pages and asks the driver to continue.
     * Continuing requests the profile URL, and the getProfileUrlEvent observer then opens the
     * WebView.
     */
    @Subscribe
    fun onProfileIncomplete(model: ProfileIncompleteEvent) {
        viewModel!!.setProfileStatus("inProgress")
        val mJobFragment: TripsFragment? = getPageAt(PAGE_JOB) as? TripsFragment
        mJobFragment?.updateUnderReviewView()
        val mMapFragment: MapFragment? = getPageAt(PAGE_NAVIGATE) as? MapFragment
        mMapFragment?.onProfileChanged()
        val mAccountFragment: AccountFragment? = getPageAt(PAGE_MORE) as? AccountFragment
        mAccountFragment?.reloadData()
        ViewUtils.showAlert(this, R.string.profile_incomplete, R.string.txt_continue) {
            viewModel!!.requestProfileUrl()
        }
        // The notification is cancelled only while the app is in the foreground, using tag
        // "direct_tag" and the event's hash code as the id.
        if (PermissionUtils.isForeground(this)) {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
            val MESSAGE_TAG = "direct_tag"
            manager!!.cancel(MESSAGE_TAG, model.hashCode())
        }
    }

    @Subscribe
    fun onBookUpdateEvent(event: BookUpdateEvent) {
        // updateStatus 5 makes the app report the driver's location for this booking; any other
        // value only refreshes the badge, and only once the bar is ready.
        if (event.book.updateStatus == 5) {
            sendBookLocation(event.book)
        } else {
            if (isBottomBarReady) {
                refreshBadgeCount()
            }
        }
    }

    @Subscribe
    fun onJobEvent(event: TripRemovedEvent) {
        // The trips page updates its confirmed badge first, then the bottom-bar count is
        // refreshed.
        val mJobFragment: TripsFragment? = getPageAt(PAGE_JOB) as? TripsFragment
        mJobFragment?.updateConfirmedBadge()
        if (isBottomBarReady) {
            refreshBadgeCount()
        }
    }

    @Subscribe
    fun onBookRefreshEvent(event: TripsSyncEvent) {
        if (isBottomBarReady) {
            refreshBadgeCount()
        }
    }

    @Subscribe
    fun onDriverRefreshEvent(event: DriverRefreshEvent) {
        if (isBottomBarReady) {
            refreshBadgeCount()
        }
    }

    /**
     * Refreshes without the isBottomBarReady check that the other refresh handlers use.
     */
    @Subscribe
    fun onRefreshBadgeEvent(event: EmptyStateEvent) {
        refreshBadgeCount()
    }

    @Subscribe
    fun onInboxEvent(newInboxEvent: DeletedCountEvent) {
        // The event's count decides the inbox badge: above zero shows it, anything else hides it.
        setInboxBadgeVisible(newInboxEvent.count)
    }

    /**
     * A null response is ignored, so the badge keeps its last state.
     */
    private fun updateInboxBadge(oq: InboxUnreadResponse?) {
        if (oq != null) {
            setInboxBadgeVisible(oq.unread)
        }
    }

    @Subscribe
    fun onRecreateRequested(event: RecreateEvent) {
        // Rebuilds the activity; the bottom bar gets its saved state back through
        // onSaveInstanceState.
        recreate()
    }

    /**
     * The "home" page is whichever tab is the default. A default tab of "map" gives PAGE_NAVIGATE;
     * any other value, including an empty one, gives PAGE_JOB.
     */
    private val mapPageIndex: Int
        get() {
            val mapTab: String = viewModel!!.getDefaultTab()
            return if (mapTab == "map") PAGE_NAVIGATE else PAGE_JOB
        }

    /**
     * Null when the adapter is not a PagesAdapter or the fragment at the current item is not a
     * BaseAppFragment.
     */
    private val currentPage: BaseAppFragment<*>?
        get() {
            val mAdapter: PagesAdapter? = viewPager.adapter as? PagesAdapter
            return mAdapter?.getFragment(viewPager.currentItem) as? BaseAppFragment<*>
        }

    /**
     * Same lookup as currentPage but for a fixed position. Callers cast further to the concrete
     * page type.
     */
    private fun getPageAt(index: Int): BaseAppFragment<*>? {
        val mAdapter: PagesAdapter? = viewPager.adapter as? PagesAdapter
        return mAdapter?.getFragment(index) as? BaseAppFragment<*>
    }

    /**
     * Dispatches on request code: a picked file, a camera capture, or a return from a settings
     * screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            REQUEST_CODE_FILE -> {
                // Without a waiting callback or a result intent there is nothing to answer, so the
                // file branch stops here.
                if (fileUploadCallback == null) {
                    return
                }
                if (intent == null) {
                    return
                }

                var results: Array<Uri>? = null
                if (resultCode == RESULT_OK) {
                    // Set before onResume runs, so onResume does not answer the callback with an
                    // empty selection while the coroutine below is still working.
                    this.pendingFileResult = true
                    val data = intent.data
                    if (data != null) {
                        showLoading()
                        // Path resolution and URI conversion run on the IO dispatcher; the
                        // callback is answered back on Main.
                        uploadJob = this.lifecycleScope.launch(Dispatchers.IO) {
                            // The timeout is armed from the IO coroutine. Its tick is observed on
                            // the main thread, where onUploadTimeout touches the UI.
                            startUploadTimeout()
                            val filePath: String? = FileUtils.getPath(this@MainActivity, data)
                            val uris: Array<Uri>
                            if (!filePath.isNullOrEmpty()) {
                                // Tries to turn the resolved path into a file URI through
                                // CropActivity.getFileUri; on any Throwable it falls back to the
                                // picked content URI.
                                val resultUri: Uri = try {
                                    CropActivity.getFileUri(this@MainActivity, File(filePath))
                                } catch (t: Throwable) {
                                    data
                                }
                                // Grants read access on the URI to this app's own package before
                                // it is handed to the WebView.
                                grantUriPermission(
                                    this@MainActivity.packageName,
                                    resultUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                )
                                uris = arrayOf(resultUri)
                            } else {
                                grantUriPermission(
                                    this@MainActivity.packageName,
                                    data,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                )
                                uris = arrayOf(data)
                            }

                            results = uris
                            // Logs the picked URI's provider and authority to analytics before
                            // answering.
                            val provider = JSONObject()
                            provider.put("provider", FileUtils.getProvider(this@MainActivity, data))
                            provider.put("authority", data.authority)
                            AnalyticsTracker.log("tAG", "SignUpUpload", provider)
                            // The timeout is cancelled before answering so that onUploadTimeout
                            // cannot answer the same callback a second time.
                            cancelUploadTimeout()
                            // WebView callbacks are answered on the main thread, and the callback
                            // is then cleared so it is used only once.
                            withContext(Dispatchers.Main) {
                                hideLoading()
                                fileUploadCallback?.onReceiveValue(results)
                                fileUploadCallback = null
                            }
                        }
                    }
                }
            }

            // Uses the URI created in openFileChooser. On success with a URI the capture is
            // returned; a cancel, a failure or a missing URI answers null.
            REQUEST_CODE_CAMERA -> {
                val mCameraUri: Uri? = cameraImageUri
                if (resultCode == RESULT_OK && mCameraUri != null) {
                    val callback: ValueCallback<Array<Uri>>? = fileUploadCallback
                    if (callback != null) {
                        callback.onReceiveValue(arrayOf(mCameraUri))
                    }
                } else {
                    fileUploadCallback?.onReceiveValue(null)
                }
                // Cleared on every camera outcome so the next file input gets a fresh callback.
                fileUploadCallback = null
            }

            // Coming back from a settings screen re-runs the checks. Each dialog keeps coming back
            // until its condition clears.
            PERMISSION_SETTING -> checkRequiredPermissions()
        }
    }

    /**
     * The current page gets the first chance to consume Back, then hasVisibleDialog (WebView
     * history, then a return to the trips page). The default action runs only when neither
     * consumes it.
     */
    override fun onBackPressed() {
        val page: BaseAppFragment<*>? = this.currentPage
        if (page?.isHandlingBack() != true && !hasVisibleDialog()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startServiceIfNotRunning()
        setUpActivity()
        // When handleBookIntent has already finished the activity, the pager and the rest of the
        // setup are skipped.
        if (handleBookIntent(intent)) {
            return
        }
        // Pages change only through the bottom bar or code, never by swiping.
        viewPager.setAllowSwipe(false)
        viewPager.adapter = PagesAdapter(supportFragmentManager)
        // With four pages, a limit of 4 keeps every page alive, so getPageAt can reach pages that
        // are not on screen when events update them.
        viewPager.offscreenPageLimit = 4
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps the radio buttons drb1 to drb4 in step with the page shown, whether it was
            // chosen by the bar or by code.
            override fun onPageSelected(position: Int) {
                when (position) {
                    PAGE_JOB -> drb1.isChecked = true
                    PAGE_NAVIGATE -> drb2.isChecked = true
                    PAGE_REPORT -> drb3.isChecked = true
                    PAGE_MORE -> drb4.isChecked = true
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        schedule {
            // Once the bar is set up, the centre button is tinted and rotated from the stored
            // status (1 gives green at 360 degrees, anything else grey at 0). Badges are refreshed
            // next, and only then is the bar marked ready.
            customBottomBar.initWithSaveInstanceState(savedInstanceState) {
                val fab = customBottomBar.centreButton ?: return@initWithSaveInstanceState
                if (viewModel!!.getBookStatus() == 1) {
                    ViewUtils.rotateView(fab, 360f)
                    ViewUtils.setBackgroundTint(fab, R.color.green_book)
                } else {
                    ViewUtils.rotateView(fab, 0f)
                    ViewUtils.setBackgroundTint(fab, R.color.text_disable)
                }
                refreshBadgeCount()
                isBottomBarReady = true
            }
            // The items are added in page order, so an item index equals the matching PAGE_
            // constant.
            customBottomBar.addSpaceItem(SpaceItem("", R.drawable.ic_menu_trips))
            customBottomBar.addSpaceItem(SpaceItem("", R.drawable.ic_menu_navigate))
            customBottomBar.addSpaceItem(SpaceItem("", R.drawable.ic_menu_report))
            customBottomBar.addSpaceItem(SpaceItem("", R.drawable.ic_menu_more))
            customBottomBar.showIconOnly(true)
            customBottomBar.setCentreButtonIconColorFilterEnabled(false)
            customBottomBar.setSpaceOnClickListener(object : SpaceOnClickListener {
                override fun onItemClick(itemIndex: Int, itemName: String) {
                    when (itemIndex) {
                        // When trips is the home page (default tab not "map"), choosing it also
                        // shows the map again and requests home banners, as onResume does for the
                        // home page.
                        PAGE_JOB -> {
                            viewPager.setCurrentItem(itemIndex, false)
                            val mapTab: String = viewModel!!.getDefaultTab()
                            if (mapTab != "map") {
                                resetMapFragment()
                                updateHomeLocation()
                            }
                        }

                        // Mirrors the trips branch: the map page is the home page only when the
                        // default tab is "map".
                        PAGE_NAVIGATE -> {
                            viewPager.setCurrentItem(itemIndex, false)
                            val mapTab: String = viewModel!!.getDefaultTab()
                            if (mapTab == "map") {
                                resetMapFragment()
                                updateHomeLocation()
                            }
                        }

                        PAGE_REPORT -> {
                            viewPager.setCurrentItem(itemIndex, false)
                            val mReportFragment: ReportFragment? =
                                getPageAt(PAGE_REPORT) as? ReportFragment
                            // A null action lets the report page fall back to its default view.
                            mReportFragment?.handleAction(null)
                        }

                        PAGE_MORE -> {
                            viewPager.setCurrentItem(itemIndex, false)
                            val mAccountFragment: AccountFragment? =
                                getPageAt(PAGE_MORE) as? AccountFragment
                            mAccountFragment?.reloadData()
                        }
                    }
                }

                override fun onItemReselected(itemIndex: Int, itemName: String) {}

                // Booking in or off needs a completed profile; otherwise the profile warning is
                // shown and the status is left unchanged.
                override fun onCentreButtonClick(centreButton: View) {
                    val profileCompleted: Boolean = viewModel!!.isProfileCompleted()
                    if (profileCompleted) {
                        toggleBookStatus(centreButton)
                    } else {
                        showProfileWarningDialog()
                    }
                }
            })
            ViewUtils.show(customBottomBar)
            val mapTab: String = viewModel!!.getDefaultTab()
            // The 100 ms post lets the bar finish its layout before it switches to the map item.
            if (mapTab == "map") {
                viewPager.postDelayed({ customBottomBar.changeCurrentItem(PAGE_NAVIGATE) }, 100)
            }
            showReceiveJobTooltip()
        }
        val model: MainViewModel = viewModel!!
        // Banner lists arrive here after updateHomeLocation requests them; an empty or null list
        // shows nothing.
        model.getBannerList().observe(this, Observer { banners ->
            if (banners != null && banners.isNotEmpty()) {
                showNextBanner(banners, viewModel!!.getBannerHost())
            }
        })
        // Emitted after requestProfileUrl; the profile WebView is opened in place of the loading
        // indicator.
        model.getProfileUrlEvent().observe(this, Observer {
            hideLoading()
            loadWebView()
        })
        viewModel!!.getInboxUnread().observe(this, Observer { updateInboxBadge(it) })
        handleIntentData(intent)
        // Calendar permissions are asked for only when denied. On API 29 and above, fine and
        // background location are always added to the request.
        val requireList: MutableList<String> = ArrayList()
        if (PermissionUtils.isDenied(this, android.Manifest.permission.WRITE_CALENDAR)) requireList.add(
            android.Manifest.permission.WRITE_CALENDAR
        )
        if (PermissionUtils.isDenied(this, android.Manifest.permission.READ_CALENDAR)) requireList.add(
            android.Manifest.permission.READ_CALENDAR
        )
        if (Build.VERSION.SDK_INT >= 29) {
            requireList.add(android.Manifest.permission.ACCESS_FINE_LOCATION)
            requireList.add(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
        // Results for REQUEST_PERMISSIONS fall to the else branch of onRequestPermissionsResult.
        if (!requireList.isEmpty()) ActivityCompat.requestPermissions(
            this,
            requireList.toTypedArray(),
            REQUEST_PERMISSIONS
        )
        val status: Int = viewModel!!.getRequiredPermissionStatus()
        // Only a required-permission status of 1 starts the settings checks at launch.
        if (status == 1) {
            checkRequiredPermissions()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            val packageName: String = packageName
            // Asks the system to exempt the app from battery optimisation; a missing settings
            // screen is ignored.
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                try {
                    val intent = Intent()
                    intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                    intent.data = Uri.parse("package:$packageName")
                    startActivity(intent)
                } catch (ignored: Throwable) {
                }
            }
        }
        viewModel!!.checkIntercityInMain()
        val mIntent: Intent? = intent
        // An intent from createIntent with the isPaidCash extra skips the location upload and the
        // face-mask check that depends on it.
        if (mIntent != null && !mIntent.hasExtra("isPaidCash")) {
            uploadCurrentLocation()
        }
        val firstLogin: Boolean = viewModel!!.isFirstLogin()
        if (firstLogin) {
            // On first login, an incomplete profile that also requires a password change opens the
            // change-password screen first.
            if (!viewModel!!.isProfileCompleted() && viewModel!!.isPasswordChangeRequired()) {
                startActivity(ChangePasswordActivity.createIntent(this, true))
            }
        }
        val languageCode: String = viewModel!!.getLanguageCode()
        val deviceLanguage: String = Locale.getDefault().language
        // Both codes are lower-cased before they are compared. For example, a stored "EN" with a
        // device setting of "en" counts as a match and nothing changes.
        val language: String = deviceLanguage.lowercase(Locale.US)
        val correctLanguage: String = languageCode.lowercase(Locale.US)
        if (language != correctLanguage) {
            viewModel!!.changeLanguage(this, deviceLanguage)
        }
        // Resumes any book-off countdown saved from an earlier session.
        checkBookOffCountdown()
        viewModel!!.autoLogin(this)
    }

    /**
     * Handles an intent sent to the running instance in the same order as onCreate: book check,
     * then intent data, then the queue extras.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (handleBookIntent(intent)) {
            return
        }
        handleIntentData(intent)
        acquireWakeIfNeeded()
        // Action 1 enters the queue by its id and action 2 shows the queue. Both first switch to
        // the map page and then cancel the notification keyed by the inner model's hash code.
        val model: EnterQueueEvent? = intent?.getSerializableExtra("EnterQueueIntentModel") as? EnterQueueEvent
        if (model != null) {
            selectMapPage()
            if (model.action == 1) {
                val mMapFragment: MapFragment? = getPageAt(PAGE_NAVIGATE) as? MapFragment
                mMapFragment?.enterQueue(model.model.queueId)
            }
            if (model.action == 2) {
                val mMapFragment: MapFragment? = getPageAt(PAGE_NAVIGATE) as? MapFragment
                mMapFragment?.showQueue(model.model)
            }
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
            val MESSAGE_TAG = "direct_tag"
            manager!!.cancel(MESSAGE_TAG, model.model.hashCode())
        }
        // Each queue intent switches to the map page, hands the event to the map page and cancels
        // its notification by the event's own hash code.
        val modelForceEnterQueue: ForceEnterEvent? =
            intent?.getSerializableExtra("modelForceEnterQueue") as? ForceEnterEvent
        if (modelForceEnterQueue != null) {
            selectMapPage()
            val mapFragment: MapFragment? = getPageAt(PAGE_NAVIGATE) as? MapFragment
            mapFragment?.forceEnterQueue(modelForceEnterQueue)
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
            val MESSAGE_TAG = "direct_tag"
            manager!!.cancel(MESSAGE_TAG, modelForceEnterQueue.hashCode())
        }

        val modelKickout: KickoutEvent? = intent?.getSerializableExtra("KickoutQueue") as? KickoutEvent
        if (modelKickout != null) {
            selectMapPage()
            val mapFragment: MapFragment? = getPageAt(PAGE_NAVIGATE) as? MapFragment
            mapFragment?.kickOutQueue(modelKickout)
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
            val MESSAGE_TAG = "direct_tag"
            manager!!.cancel(MESSAGE_TAG, modelKickout.hashCode())
        }
    }

    override fun onPause() {
        // Recorded so the next onResume knows it follows a pause; the intercity poll stops while
        // the screen is hidden.
        wasPaused = true
        stopIntercityCheck()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_CODE_PERMISSION -> {
                // Set by openFileChooser just before it requested this code.
                val mPermissionList: ArrayList<String> = permissionList!!
                val accepted = PermissionUtils.isAllGranted(
                    permissions,
                    grantResults, mPermissionList.toTypedArray()
                )
                // On a full grant, the saved chooser request runs again. A refusal leaves
                // pendingFileResult false, so onResume answers the callback with an empty
                // selection.
                if (accepted) {
                    pendingFileResult = true
                    val request: Int = pendingPermissionRequest
                    // Cleared before retrying, because openFileChooser sets it again if something
                    // is still denied.
                    pendingPermissionRequest = -1
                    openFileChooser(request)
                }
            }

            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val resumedFromPause: Boolean = wasPaused
        wasPaused = false
        // Only after a pause are queued dispatches opened: a group screen for any stored book ids,
        // and a single dispatch screen for the current id. Both can start.
        if (resumedFromPause) {
            val bookIds: ArrayList<String> = BookNotifier.bookIds
            if (!bookIds.isEmpty()) {
                // invoke dispatch group flow
                startActivity(DispatchGroupActivity.createBooksIntent(this, bookIds))
            }
            val bookId: String? = BookNotifier.currentBookId
            if (!bookId.isNullOrEmpty()) {
                // invoke dispatch flow
                startActivity(DispatchActivity.createGroupIntent(this, bookId, false))
            }
        }
        // a file chooser left without a result gets an empty selection
        if (!pendingFileResult && fileUploadCallback != null) {
            fileUploadCallback!!.onReceiveValue(arrayOf())
            fileUploadCallback = null
        }
        pendingFileResult = false
        // On the home page the map is shown again after 200 ms, and home banners are requested
        // unless a banner dialog is on screen.
        if (viewPager != null && viewPager.currentItem == mapPageIndex) {
            viewPager.postDelayed({ resetMapFragment() }, 200)
            // When bannerDialog exists but its inner dialog is null, the comparison gives null,
            // not false, so no banners are requested.
            if (bannerDialog == null || bannerDialog!!.dialog?.isShowing == false) {
                updateHomeLocation()
            }
        }
        // Started on every resume; startIntercityCheck first stops any earlier timer, so they
        // never stack.
        startIntercityCheck()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        try {
            // The banner dialog is dismissed before state is saved, and any error doing so is
            // ignored.
            if (bannerDialog != null) {
                bannerDialog!!.dismissDialog()
            }
        } catch (ignored: Throwable) {
        }
        // Saves the bar's state so initWithSaveInstanceState in onCreate can restore it after
        // recreation.
        customBottomBar.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    private fun hideStatusText() {
        if (tv_status != null) {
            ViewUtils.hide(tv_status)
        }
    }

    /**
     * Only status 1 shows the text; it hides itself 2 seconds later.
     */
    private fun showStatusText(textRes: Int, backgroundRes: Int, status: Int) {
        if (status == 1) {
            tv_status.setText(textRes)
            tv_status.setBackgroundResource(backgroundRes)
            ViewUtils.show(tv_status)
            tv_status.postDelayed({ hideStatusText() }, 2000)
        }
    }

    private fun resetMapFragment() {
        val mapFragment: MapFragment? = getPageAt(PAGE_NAVIGATE) as? MapFragment
        mapFragment?.setMapVisible()
    }

    /**
     * Handles Back for overlays. A visible WebView steps back through its history, or asks before
     * hiding when there is none. Any page other than trips returns to trips. Returns true when
     * Back was used up.
     */
    private fun hasVisibleDialog(): Boolean {
        if (mWebView.visibility == View.VISIBLE) {
            if (mWebView.canGoBack()) {
                mWebView.goBack()
            } else {
                ViewUtils.showConfirm(this, R.string.confirm_close_webview) {
                    ViewUtils.hide(mWebView)
                }
            }
            return true
        }
        if (viewPager.currentItem != PAGE_JOB) {
            // switch to 1st page
            viewPager.setCurrentItem(PAGE_JOB, false)
            return true
        }
        return false
    }

    /**
     * Shows the badge for a count above zero and hides it otherwise. The indexOfChild check adds
     * it to the item view only once.
     */
    private fun setInboxBadgeVisible(count: Int) {
        val badge: View = inboxBadgeView ?: return
        badge.visibility = if (count > 0) View.VISIBLE else View.GONE
        if (badgeItemView != null && badgeItemView!!.indexOfChild(badge) == -1) {
            badgeItemView?.addView(badge)
        }
    }

    /**
     * Adds bookings and push items. For example, 2 bookings and 1 push item give a badge of 3; a
     * total of 0 hides the badge and the trips page's dot.
     */
    private fun refreshBadgeCount() {
        val bookCount: Int = viewModel!!.getBookCount()
        val pushCount: Int = viewModel!!.getPushCount()
        val count: Int = bookCount + pushCount
        if (count > 0) {
            showBadgeCount(count)
        } else {
            resetJobBadge()
        }
    }

    /**
     * The count goes on the trips item, and the trips page shows its confirmed dot to match.
     */
    private fun showBadgeCount(count: Int) {
        customBottomBar.showBadgeAtIndex(
            PAGE_JOB,
            count,
            ViewUtils.getColor(this, R.color.badge_background_color)
        )
        val mJobFragment: TripsFragment? = getPageAt(PAGE_JOB) as? TripsFragment
        mJobFragment?.showConfirmedDot()
    }

    private fun resetJobBadge() {
        // Any exception from the bar or the page while hiding is swallowed.
        try {
            customBottomBar.hideBadgeAtIndex(PAGE_JOB)
            val mJobFragment: TripsFragment? = getPageAt(PAGE_JOB) as? TripsFragment
            mJobFragment?.hideConfirmedDot()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Opens a booking screen when one is pending and returns true only when it also finished this
     * activity, which tells the caller to stop. With a current trip its intercity books are used,
     * otherwise the cached ones. A canceled booking is preferred over the first one.
     */
    private fun handleBookIntent(intent: Intent?): Boolean {
        val bookUpdateEvent: BookUpdateEvent? = intent?.getSerializableExtra("event") as? BookUpdateEvent
        // try to get current booking
        val currentBook = viewModel!!.getCurrentTrip()
        val books: List<Booking> = if (currentBook != null) {
            viewModel!!.getIntercityBooks(currentBook.tripId, currentBook.tripStatus)
        } else {
            viewModel!!.getCachedBooks()
        }

        // invoke detail page
        if (!books.isEmpty()) {
            // For example, books [A, B(canceled=1)] open B; [A, B] with none canceled opens A.
            val cancel = books.firstOrNull { it.canceled == 1 }
            val book: Booking = cancel ?: books[0]
            startActivity(BooksActivity.newIntent(this, book.bookId!!, bookUpdateEvent))
            if (!viewModel!!.keepMainScreen()) {
                finish()
                return true
            }
            return false
        }
        // With no books but a completed current trip, the trip's id opens the booking screen.
        if (currentBook != null && currentBook.isComplete) {
            startActivity(BooksActivity.newIntent(this, currentBook.tripId!!, bookUpdateEvent))
            if (!viewModel!!.keepMainScreen()) {
                finish()
                return true
            }
            return false
        }
        if (bookUpdateEvent != null) {
            val book: Booking = bookUpdateEvent.book
            // A booking event with updateStatus -1 and a message is removed from the stored books
            // before its message is shown.
            if (book.updateStatus == -1 && book.msg.isNotEmpty()) {
                acknowledgeBook(book)
                showAlert(book.msg, true)
            }
        }

        return false
    }

    private fun acknowledgeBook(book: Booking) {
        // A booking without an id is left in place.
        book.bookId?.let { viewModel!!.removeBook(it) }
    }

    /**
     * Parses the page's JSON with Gson and acts on its data field. "close" asks before hiding the
     * WebView, and "profileCompleted" hides it, stores the new status and refreshes the pages. An
     * empty string or any other value does nothing.
     */
    private fun handleJsMessage(json: String) {
        if (json.isNotEmpty()) {
            val mJsMessage: JsMessage = Gson().fromJson(json, JsMessage::class.java)
            val action: String? = mJsMessage.data
            if (action == "close") {
                ViewUtils.showConfirm(this, R.string.confirm_close_webview) {
                    ViewUtils.hide(mWebView)
                }
            } else if (action == "profileCompleted") {
                if (mWebView != null) {
                    ViewUtils.hide(mWebView)
                }
                viewModel!!.setProfileStatus("completed")
                val mJobFragment: TripsFragment? = getPageAt(PAGE_JOB) as? TripsFragment
                mJobFragment?.updateUnderReviewView()
                val mMapFragment: MapFragment? = getPageAt(PAGE_NAVIGATE) as? MapFragment
                mMapFragment?.onProfileChanged()
                val mAccountFragment: AccountFragment? = getPageAt(PAGE_MORE) as? AccountFragment
                mAccountFragment?.reloadData()
            }
        }
    }

    fun runJsMessage(json: String) {
        // Posts to the UI thread, because the message may come from a thread that must not touch
        // views.
        runOnUiThread { handleJsMessage(json) }
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun loadWebView() {
        // Remote debugging of WebView content is enabled only when the app is built as debuggable.
        WebView.setWebContentsDebuggingEnabled(
            (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )
        if (mWebView != null) {
            ViewUtils.show(mWebView)
        }
        DialogUtils.setUpWebView(mWebView)
        // Every link is loaded inside this WebView by MainWebViewClient.
        mWebView.webViewClient = MainWebViewClient()
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // A new file input clears pendingFileResult. Any earlier callback is answered with
                // null first so it is not left waiting, then the new one is stored and the avatar
                // sheet is shown.
                pendingFileResult = false
                if (fileUploadCallback != null) {
                    fileUploadCallback?.onReceiveValue(null)
                    fileUploadCallback = null
                }
                fileUploadCallback = filePathCallback
                this@MainActivity.fileChooserParams = fileChooserParams
                showAvatarDialog()
                // Returning true tells the WebView the app handles this chooser.
                return true
            }
        }
        // Page script can call JsBridge under the name "JSBridge"; JsBridge acts only while the
        // WebView is on the profile origin.
        mWebView.addJavascriptInterface(JsBridge(), "JSBridge")
        val url: String? = viewModel!!.getProfileUrl()
        // A null or empty profile URL leaves the WebView shown but unloaded.
        if (!url.isNullOrEmpty()) mWebView.loadUrl(url)
    }

    /**
     * Matches scheme, host (both case-insensitive) and port against the profile URL and ignores
     * the path. A null page URL, a missing profile URL or a profile URL without a host gives
     * false. The same host over a different scheme or port also gives false.
     */
    private fun isProfilePage(pageUrl: String?): Boolean {
        val profileUrl: String = viewModel?.getProfileUrl() ?: return false
        val expected: Uri = Uri.parse(profileUrl)
        val current: Uri = Uri.parse(pageUrl ?: return false)
        return expected.host != null &&
            expected.scheme.equals(current.scheme, ignoreCase = true) &&
            expected.host.equals(current.host, ignoreCase = true) &&
            expected.port == current.port
    }

    /**
     * Processes one intent in order: notification campaign, deep link, booking event, popup, then
     * an incomplete-profile request.
     */
    private fun handleIntentData(intent: Intent?) {
        handleNotificationIntent(intent)
        val action: String? = intent?.dataString
        // The deep link is resolved twice: once to test it, once to start it.
        if (!action.isNullOrEmpty() && DeepLinkUtils.resolveDeepLink(action, this) != null) {
            startActivity(DeepLinkUtils.resolveDeepLink(action, this))
        }
        val event = intent?.getSerializableExtra("event")
        if (event is BookUpdateEvent) {
            val book: Booking = event.book
            // Any booking event except updateStatus -1 cancels its direct notification and moves
            // the bar to trips.
            if (book.updateStatus != -1) {
                cancelDirectNotification(book.bookId!!)
                customBottomBar?.changeCurrentItem(PAGE_JOB)
            }
        }
        val popup = intent?.getSerializableExtra("PopUpModel") as ErrorMessage?
        if (popup != null) {
            showPopup(popup)
        }
        val serializableForProfileIncomplete = intent?.getSerializableExtra("IncompleteProfileIntent")
        if (serializableForProfileIncomplete is IncompleteProfileEvent) {
            // Requests the profile URL; the WebView opens through the getProfileUrlEvent observer.
            viewModel!!.requestProfileUrl()
        }
    }

    private fun handleNotificationIntent(intent: Intent?) {
        // A campaign is opened only for notification intents that carry a non-empty campaignId.
        val isFromNotification: Boolean =
            intent != null && intent.getBooleanExtra("is_from_notification", false)
        val campaignId: String? = intent?.getStringExtra("campaignId")
        if (isFromNotification && !campaignId.isNullOrEmpty()) {
            viewModel?.openCampaign(campaignId)
        }
        // The 1 s delay lets the pager and bottom bar finish setting up before the action is
        // applied. onCreate reaches this once, through handleIntentData.
        viewPager.postDelayed({ handleIntentAction(intent) }, 1000)
    }

    /**
     * Applies the actionInMain extra, with actionInJob and actionInReport as arguments for those
     * pages. A shareModel extra is handled whatever the action is. Unknown or missing actions do
     * nothing.
     */
    private fun handleIntentAction(intent: Intent?) {
        val shareModel: ShareModel? = intent?.getSerializableExtra("shareModel") as? ShareModel
        val action: String? = intent?.getStringExtra("actionInMain")
        val actionInReport: String? = intent?.getStringExtra("actionInReport")
        val actionInJob: String? = intent?.getStringExtra("actionInJob")
        if (action != null) {
            when (action) {
                "bookIn" -> {
                    val markedBook: Int = viewModel!!.getBookStatus()
                    // "bookIn" acts only when not booked in. changeBookStatus(false) then asks for
                    // book-in with no duration.
                    if (markedBook != 1) {
                        changeBookStatus(false)
                    }
                }

                "bookOff" -> {
                    val markedBookOff: Int = viewModel!!.getBookStatus()
                    // "bookOff" acts only when booked in; changeBookStatus(true) opens the
                    // duration dialog.
                    if (markedBookOff == 1) {
                        changeBookStatus(true)
                    }
                }

                "job" -> {
                    // The tab is posted to the trips page before it is shown, and any bookId extra
                    // then opens that booking.
                    val jobFragment: TripsFragment? = getPageAt(PAGE_JOB) as? TripsFragment
                    jobFragment?.postSelectTab(actionInJob)
                    customBottomBar?.changeCurrentItem(PAGE_JOB)
                    viewPager.setCurrentItem(PAGE_JOB, false)
                    intent?.let { openBookingFromIntent(it) }
                }

                "report" -> {
                    val reportFragment: ReportFragment? = getPageAt(PAGE_REPORT) as? ReportFragment
                    reportFragment?.handleAction(actionInReport)
                    customBottomBar?.changeCurrentItem(PAGE_REPORT)
                    viewPager.setCurrentItem(PAGE_REPORT, false)
                }

                "map" -> {
                    customBottomBar?.changeCurrentItem(PAGE_NAVIGATE)
                    viewPager.setCurrentItem(PAGE_NAVIGATE, false)
                }

                "completeProfile" -> {
                    if (!viewModel!!.isProfileCompleted()) {
                        val status: String? = viewModel!!.getProfileStatus()
                        // Opens the WebView only while the profile is incomplete and its stored
                        // status is not "completed".
                        if (status != "completed") loadWebView()
                    }
                }
            }
        }
        if (shareModel != null) {
            viewModel!!.handleShare(shareModel, this)
        }
    }

    /**
     * Needs a non-empty bookId and a completed profile; the booking is fetched and then opened.
     */
    private fun openBookingFromIntent(intent: Intent) {
        val bookId: String? = intent.getStringExtra("bookId")
        if (!bookId.isNullOrEmpty()) {
            if (viewModel!!.isProfileCompleted()) {
                viewModel!!.getBookInfo(bookId).observe(this, Observer { openBookingDetail(it) })
            }
        }
    }

    /**
     * Delivery bookings open the delivery screen, all others the marketplace detail; a null
     * response opens nothing.
     */
    private fun openBookingDetail(bp: BookInfoResponse?) {
        val gm: Booking? = bp?.response
        if (gm != null) {
            if (gm.isDelivery) {
                startActivity(DeliveryActivity.createIntent(this, gm))
            } else {
                startActivity(MarketPlaceDetailActivity.createIntent(this, gm))
            }
        }
    }

    /**
     * Passes the current state on. Booked in (status 1) rotates to 0 and goes on to book off;
     * otherwise it rotates to 360 and books in.
     */
    private fun toggleBookStatus(fab: View) {
        val markedBook: Boolean = viewModel!!.getBookStatus() == 1
        ViewUtils.rotateView(fab, if (markedBook) 0f else 360f)
        changeBookStatus(markedBook)
    }

    /**
     * active means currently booked in. Then the book-off dialog asks for a duration; otherwise
     * book-in is requested at once with minutes -1.
     */
    private fun changeBookStatus(active: Boolean) {
        if (active) {
            showBookOffDialog(!active)
        } else {
            observeBookStatusChange(!active, -1)
        }
    }

    /**
     * Each call observes the new LiveData from changeStatus, and the resulting status goes to
     * handleBookStatus.
     */
    private fun observeBookStatusChange(active: Boolean, minutes: Int) {
        viewModel!!.changeStatus(active, minutes).observe(this, Observer { handleBookStatus(it) })
    }

    /**
     * Outside touches do not close the dialog. "No" only dismisses it, while each duration stores
     * a book-off setting and asks for the status change.
     */
    private fun showBookOffDialog(active: Boolean) {
        val dialogBuilder = createDialogBuilder()
        val view: View = layoutInflater.inflate(R.layout.dialog_confirm_book_off, null, false)
        val btnNo: TextView = view.findViewById(R.id.btnNo)
        val btn15: TextView = view.findViewById(R.id.btn15Min)
        val btn30: TextView = view.findViewById(R.id.btn30Min)
        val btn1Hour: TextView = view.findViewById(R.id.btn1Hour)
        val btnUntil: TextView = view.findViewById(R.id.btnUntil)
        dialogBuilder.setView(view)
        val dialog: AlertDialog = dialogBuilder.create()
        dialog.setCanceledOnTouchOutside(false)
        btnNo.setOnUserClickListener { dialog.dismiss() }
        btn15.text = getString(R.string.format_min, "15")
        btn30.text = getString(R.string.format_min, "30")
        btn1Hour.text = getString(R.string.format_hour, "1")
        // minutes 0 keeps the driver off until turned back on
        btnUntil.setOnUserClickListener { setBookOffDuration(active, dialog, 0) }
        btn15.setOnUserClickListener { setBookOffDuration(active, dialog, 15) }
        btn30.setOnUserClickListener { setBookOffDuration(active, dialog, 30) }
        btn1Hour.setOnUserClickListener { setBookOffDuration(active, dialog, 60) }
        dialog.show()
    }

    /**
     * Starts grey. Status 1 stops the book-off timer, clears the stored setting and turns green.
     * Any other status starts the book-off timer with the current bookOffMinutes. Both pages then
     * get the status.
     */
    private fun updateCentreButton(status: Int) {
        val fab = customBottomBar.centreButton ?: return
        ViewUtils.setBackgroundTint(fab, R.color.text_disable)
        if (status == 1) {
            stopBookOffCheck()
            viewModel!!.saveBookOffSetting(null)
            ViewUtils.setBackgroundTint(fab, R.color.green_book)
        } else {
            // After an "until" choice bookOffMinutes is 0: the timer fires at once and
            // checkBookOffCountdown leaves the driver off, because the stored minutes are 0.
            scheduleBookOffCheck()
        }
        showStatusText(R.string.status_available, R.drawable.bg_status_available, status)
        val mMapFragment: MapFragment? = getPageAt(PAGE_NAVIGATE) as? MapFragment
        mMapFragment?.updateBookStatus(status)
        val mJobFragment: TripsFragment? = getPageAt(PAGE_JOB) as? TripsFragment
        mJobFragment?.updateOfflineStatus(status)
    }

    internal fun showProfileWarningDialog() {
        val dialog = WarningProfileDialog()
        dialog.setProfileStatus(viewModel!!.getProfileStatus())
        dialog.setProfileSetting(viewModel!!.getProfileSetting())
        // A result of 1 requests the profile URL; the listener always returns true.
        dialog.setOnResultListener { which ->
            if (which == 1) {
                viewModel!!.requestProfileUrl()
            }
            true
        }
        dialog.show(supportFragmentManager, "warning_profile")
    }

    private fun openReferral() {
        // An incomplete profile gets the warning; a complete one opens referrals only when they
        // are enabled.
        if (viewModel!!.isProfileCompleted()) {
            if (viewModel!!.isReferralEnabled()) {
                startActivity(Intent(this, ReferralActivity::class.java))
            }
        } else {
            showProfileWarningDialog()
        }
    }

    private fun sendBookLocation(book: Booking) {
        // Sends the booking, its origin and the current location to the view model with a false
        // flag.
        requestLocation { location ->
            viewModel?.received(book, book.bookFrom, location, false)
        }
    }

    /**
     * Moves only the pager. onPageSelected updates the radio buttons, but the bottom bar's own
     * selection is not changed here.
     */
    fun selectMapPage() {
        viewPager.setCurrentItem(PAGE_NAVIGATE, false)
    }

    @SuppressLint("InflateParams")
    private fun showAvatarDialog() {
        val view: View = layoutInflater.inflate(R.layout.more_profile_avatar_dialog, null)
        val dialog: BottomSheetDialog = ViewUtils.createBottomSheetDialog(this)
        val btnTakePicture: Button = view.findViewById(R.id.btnTakePhoto)
        val btnLibrary: Button = view.findViewById(R.id.btnLibrary)
        val btnCancel: Button = view.findViewById(R.id.btnCancel)
        // The sheet cannot be cancelled, so the driver must take a photo, pick a file or cancel,
        // and each choice settles the callback or continues it.
        dialog.setCancelable(false)
        btnTakePicture.setOnUserClickListener {
            dialog.dismiss()
            openFileChooser(REQUEST_CODE_CAMERA)
        }
        btnLibrary.setOnUserClickListener {
            dialog.dismiss()
            openFileChooser(REQUEST_CODE_FILE)
        }
        btnCancel.setOnUserClickListener {
            dialog.dismiss()
            // Cancelling answers the file input with null so the page knows nothing was chosen.
            fileUploadCallback?.onReceiveValue(null)
            fileUploadCallback = null
        }
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Runs three independent checks that may each show a dialog: app permission settings, running
     * in the background for one manufacturer, and drawing over other apps. Each settings screen
     * returns with PERMISSION_SETTING, which runs this method again.
     */
    private fun checkRequiredPermissions() {
        if (PermissionUtils.needsPermissionSetting()) {
            // show setting for permission
            val isRequire: Boolean = viewModel!!.isPermissionSettingRequired()
            if (isRequire) {
                ViewUtils.showPermissionDialog(
                    this,
                    R.string.setting_permission_require, R.string.go_setting, true
                ) {
                    try {
                        startActivityForResult(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + packageName)
                            ),
                            PERMISSION_SETTING
                        )
                    } catch (ignored: Throwable) {
                    }
                }
            }
        }

        val manufacturer: String = Build.MANUFACTURER
        // The background-running prompt is limited to devices whose Build.MANUFACTURER matches
        // this value, ignoring case.
        if (manufacturer.equals("oppo", ignoreCase = true)) {
            val isRequiredBackground: Boolean = viewModel!!.isBackgroundSettingRequired()
            if (isRequiredBackground) {
                ViewUtils.showPermissionDialog(
                    this,
                    R.string.require_running_background, R.string.go_setting, true
                ) {
                    try {
                        startActivityForResult(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + packageName)
                            ),
                            PERMISSION_SETTING
                        )
                    } catch (ignored: Throwable) {
                    }
                }
            }
        }

        // SYSTEM_ALERT_WINDOW situation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Drawing over other apps is checked on API 23 and above, where it needs the user's
            // approval.
            val overlay: Boolean = Settings.canDrawOverlays(this)
            if (!overlay) {
                // setting draw over apps
                ViewUtils.showPermissionDialog(
                    this,
                    R.string.confirm_setting_system_alert, R.string.go_setting, true
                ) {
                    try {
                        startActivityForResult(
                            Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + packageName)
                            ),
                            PERMISSION_SETTING
                        )
                    } catch (ignored: Throwable) {
                    }
                }
            }
        }
    }

    internal fun openFileChooser(request_code: Int) {
        // Camera and storage permissions are needed for both the camera and the file request. If
        // any is denied they are requested, the request code is saved and the chooser opens from
        // onRequestPermissionsResult.
        permissionList = ArrayList()
        if (PermissionUtils.isDenied(this, android.Manifest.permission.CAMERA)) permissionList!!.add(
            android.Manifest.permission.CAMERA
        )
        if (PermissionUtils.isDenied(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) permissionList!!.add(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (!permissionList!!.isEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                permissionList!!.toTypedArray(),
                REQUEST_CODE_PERMISSION
            )
            pendingPermissionRequest = request_code
            return
        }
        val intent = Intent()
        when (request_code) {
            REQUEST_CODE_FILE -> {
                // Opens any openable content; when the input's accept types give known MIME types,
                // they are added as a filter.
                intent.action = Intent.ACTION_GET_CONTENT
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "*/*"
                val types: List<String> = parseAcceptTypes(
                    fileChooserParams?.acceptTypes ?: arrayOf()
                )
                if (types.isNotEmpty()) {
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toTypedArray())
                }
            }

            REQUEST_CODE_CAMERA -> {
                try {
                    // A failure here is ignored, leaving cameraImageUri as it was.
                    cameraImageUri = CropActivity.createImageUri(this)
                } catch (ignored: Throwable) {
                }
                // Lets the camera app write the capture to cameraImageUri.
                intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                intent.action = MediaStore.ACTION_IMAGE_CAPTURE
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
            }
        }
        try {
            startActivityForResult(intent, request_code)
        } catch (activityNotFoundException: ActivityNotFoundException) {
            // When no activity can handle the intent, the file input is answered with null.
            fileUploadCallback?.onReceiveValue(null)
            fileUploadCallback = null
        }
    }

    /**
     * Shown only for a completed profile with the tooltip enabled, anchored above the centre
     * button.
     */
    private fun showReceiveJobTooltip() {
        if (!viewModel!!.isProfileCompleted()) {
            return
        }
        val enabledTooltip: Boolean = viewModel!!.isReceiveJobTooltipEnabled()
        if (enabledTooltip) {
            val builder = Tooltip.Builder(this)
            builder.anchorView(customBottomBar.centreButtonView)
            builder.text(getString(R.string.tooltip_receive_job))
            builder.contentView(R.layout.tooltip)
            builder.gravity(Gravity.TOP)
            builder.backgroundColor(Color.parseColor("#5891D8"))
            builder.animated(true)
            builder.margin(0f)
            builder.showArrow(false)
            val tip: Tooltip = builder.build()
            tip.show()
        }
    }

    /**
     * Needs a completed profile and a non-null location. The upload's face-mask config then
     * decides whether verification opens.
     */
    private fun uploadCurrentLocation() {
        if (!viewModel!!.isProfileCompleted()) {
            return
        }
        this.requestLocation { location ->
            if (location == null) return@requestLocation
            val locationLiveData = viewModel?.uploadLocation(location)
            locationLiveData?.observe(
                this,
                Observer { config -> checkFaceMask(config) })
        }
    }

    private fun checkFaceMask(config: Config.FaceMaskAuth?) {
        // Verification opens only when the config asks for it on app open and the check is enabled
        // locally.
        val allowUploadFace = config != null && config.needToVerify?.openApp == true
        if (allowUploadFace) {
            val allow: Boolean = viewModel!!.isFaceMaskCheckEnabled()
            if (allow) {
                // faceMaskShowing lives in the companion, so it is shared by every instance until
                // setFaceMaskShowing changes it.
                faceMaskShowing = true
                val intent = Intent(this, FaceMaskActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Resumes or ends a timed book-off. Example: 30 minutes set 12 minutes ago gives 12 < 30, so
     * the timer is set for 18 minutes. When it fires the elapsed time reaches 30 and book-in is
     * requested. A missing setting or 0 minutes does nothing.
     */
    private fun checkBookOffCountdown() {
        val bookOff: BookOffSetting? = viewModel?.getBookOffSetting()
        if (bookOff != null) {
            val minutes: Int = bookOff.min
            if (minutes != 0) {
                val timestamp: Long = bookOff.time
                val diffTime: Long = System.currentTimeMillis() - timestamp
                // toMinutes truncates, so 29 minutes 59 seconds counts as 29 and one more minute
                // is scheduled.
                val diffMinutes: Long = TimeUnit.MILLISECONDS.toMinutes(diffTime)
                if (diffMinutes >= minutes) {
                    observeBookStatusChange(true, -1)
                } else {
                    bookOffMinutes = minutes - diffMinutes.toInt()
                    scheduleBookOffCheck()
                }
            }
        }
    }

    /**
     * Closes the banner dialog and waits before requesting banners again. A type of "min" counts
     * the setting in minutes, any other type in seconds. For example, 5 with "min" gives 300000 ms
     * and 5 otherwise gives 5000 ms. A missing setting gives 0, which fires at once.
     */
    internal fun scheduleBannerRefresh() {
        if (bannerDialog != null) {
            bannerDialog!!.dismissDialog()
        }
        bannerDialog = null
        val bannerSetting: Config.BannerSetting? = viewModel!!.getGeneralSetting()?.bannerSetting
        val period: Long
        val bannerSettingType: String? = bannerSetting?.displayBannerAgainAfterType
        if ("min" == bannerSettingType) {
            period = 60000 * (bannerSetting?.displayBannerAgainAfter?.toLong() ?: 0L)
        } else {
            period = 1000 * (bannerSetting?.displayBannerAgainAfter?.toLong() ?: 0L)
        }
        // Only one refresh timer runs; an earlier one is disposed.
        if (bannerTimer != null && !bannerTimer!!.isDisposed) {
            bannerTimer!!.dispose()
        }
        bannerTimer = Observable.timer(period, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onBannerTimerTick() },
                { })
    }

    /**
     * Banners for HOME come back through the getBannerList observer in onCreate, which calls
     * showNextBanner.
     */
    private fun updateHomeLocation() {
        this.requestLocation { location ->
            if (!this@MainActivity.isFinishing) {
                viewModel?.getBanners(Banner.ApplyTo.HOME, location)
            }
        }
    }

    private fun startUploadTimeout() {
        // Any earlier timeout is cancelled first, so only one is pending.
        cancelUploadTimeout()
        uploadTimeout = Observable.timer(30, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onUploadTimeout() },
                { })
    }

    private fun stopBookOffCheck() {
        // The pages are told status 1 before the timer is disposed, so booking in clears the
        // pages' off state.
        val mMapFragment: MapFragment? = getPageAt(PAGE_NAVIGATE) as? MapFragment
        mMapFragment?.updateBookStatus(1)
        val mJobFragment: TripsFragment? = getPageAt(PAGE_JOB) as? TripsFragment
        mJobFragment?.updateOfflineStatus(1)
        if (bookOffTimer != null) {
            if (!bookOffTimer!!.isDisposed) {
                bookOffTimer!!.dispose()
                Log.d("stopCheckBookOff", "Stopped")
            }
        }
    }

    private fun startIntercityCheck() {
        stopIntercityCheck()
        // Observable.interval emits its first tick only after a full five minutes; the check made
        // at launch is in onCreate.
        val manualPullUpdate: Long = TimeUnit.MINUTES.toMillis(5)
        intercityTimer = Observable.interval(manualPullUpdate, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { viewModel!!.checkIntercityInMain() },
                { })
    }

    private fun stopIntercityCheck() {
        if (intercityTimer != null) {
            if (!intercityTimer!!.isDisposed) {
                intercityTimer!!.dispose()
                Log.d("getDataCheckIntercity", "Stopped")
            }
        }
    }

    /**
     * An earlier bookOffTimer is disposed first, so only one timer ends in
     * checkBookOffCountdown. bookOffMinutes must be set beforehand; a value of 0 fires
     * immediately.
     */
    private fun scheduleBookOffCheck() {
        // The timer counts from now, not from the stored timestamp, which is why
        // checkBookOffCountdown works out the remaining minutes before calling this.
        bookOffTimer?.dispose()
        bookOffTimer = Observable.timer(bookOffMinutes.toLong(), TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { checkBookOffCountdown() },
                { })
    }

    internal fun cancelBannerRequest() {
        // Dropping the pending rotation stops the next banner from replacing the one about to be
        // shown.
        if (bannerRequest != null && !bannerRequest!!.isDisposed) {
            bannerRequest!!.dispose()
        }
    }

    private fun cancelUploadTimeout() {
        if (uploadTimeout != null && !uploadTimeout!!.isDisposed) {
            uploadTimeout!!.dispose()
        }
    }

    /**
     * With the screen off, the window may show over the lock screen, dismiss the keyguard and turn
     * the screen on. With the screen on these flags are cleared so they do not stay set.
     */
    private fun acquireWakeIfNeeded() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return
        val screenOn: Boolean = powerManager.isScreenOn
        if (!screenOn) {
            val window = window ?: return
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        } else {
            val window = window ?: return
            window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
    }

    /**
     * Abandons the upload: the spinner is hidden, the file input gets null and the coroutine is
     * cancelled. The callback is cleared first, so a coroutine that still reaches its last step
     * finds none to answer.
     */
    private fun onUploadTimeout() {
        hideLoading()
        fileUploadCallback?.onReceiveValue(null)
        fileUploadCallback = null
        if (uploadJob != null && uploadJob!!.isActive) {
            try {
                uploadJob?.cancel()
            } catch (ignored: Throwable) {
            }
        }
        ViewUtils.showAlertRes(this, R.string.error_update_image_instruction, true)
    }

    /**
     * Banners are requested again only while the home page is shown.
     */
    private fun onBannerTimerTick() {
        if (viewPager != null && viewPager.currentItem == mapPageIndex) {
            updateHomeLocation()
        }
    }

    /**
     * Statuses 1 and 2 update the centre button; 3, 4 and 5 show their error alerts. Null or any
     * other value does nothing.
     */
    private fun handleBookStatus(status: Int?) {
        if (status == 1 || status == 2) {
            updateCentreButton(status!!)
        } else if (status == 3) {
            //over shift
            ViewUtils.showAlertRes(this, R.string.error_over_shift, false)
        } else if (status == 4) {
            //book off
            ViewUtils.showAlertRes(this, R.string.error_book_off, false)
        } else if (status == 5) {
            //license required
            ViewUtils.showAlertRes(this, R.string.license_plate_required, false)
        }
    }

    /**
     * Stores the minutes and the current time, then requests the change. bookOffMinutes is set
     * before the result arrives, so updateCentreButton times the countdown with this duration. For
     * example, 15 gives a 15-minute timer, and at its end 15 ≥ 15 books the driver back in.
     */
    private fun setBookOffDuration(predefined: Boolean, dialog: AlertDialog, minutes: Int) {
        bookOffMinutes = minutes
        val timestamp: Long = System.currentTimeMillis()
        val bookOff = BookOffSetting(minutes, timestamp)
        viewModel!!.saveBookOffSetting(bookOff)
        observeBookStatusChange(predefined, minutes)
        dialog.cancel()
    }

    /**
     * Wraps around both ends. For example, with 3 banners an index of 3 becomes 0 and -1 becomes
     * 2.
     */
    internal fun showBannerAt(index: Int, banners: List<Banner>, host: String) {
        var index: Int = index
        if (index > banners.size - 1) index = 0 else if (index < 0) index = banners.size - 1
        showBanner(banners, banners[index], host, index)
    }

    private fun showNextBanner(banners: List<Banner>, host: String) {
        // Moves past the last banner shown; showBannerAt wraps it back into range.
        bannerIndex++
        showBannerAt(bannerIndex, banners, host)
    }

    private fun showBanner(
        banners: List<Banner>,
        banner: Banner,
        host: String,
        index: Int
    ) {
        // Records the index so the rotation timer and the next call continue from here, and builds
        // the image address from the host and the banner's image path.
        bannerIndex = index
        val name = host + banner.imageUrl
        val enabledBanner: Boolean = viewModel!!.canShowBanner(viewModel!!.getBannerApplyTo())
        cancelBannerRequest()
        // When banners are not allowed, any pending rotation has already been dropped and nothing
        // is shown.
        if (!enabledBanner) {
            return
        }

        if (bannerDialog != null) {
            bannerDialog!!.pauseBanner()
        }

        ViewUtils.loadImage(this, name) {
            // After the image loads, work goes on only when lifecycleStatus() returns 1, 2 or 3.
            if (lifecycleStatus() !in arrayOf(3, 1, 2)) {
                return@loadImage
            }
            // With more than one banner, the next one is queued after this banner's duration in
            // seconds.
            if (banners.size > 1) {
                // rotate to the next banner once this one's duration has passed
                bannerRequest = Observable.timer(banner.duration.toLong(), TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            bannerIndex += 1
                            showBannerAt(bannerIndex, banners, host)
                        },
                        { })
            }

            // A new dialog is created only when none exists and the profile WebView is hidden; an
            // existing dialog just gets the new banner bound.
            if (bannerDialog == null && mWebView.visibility == View.GONE) {
                // Show banner in new dialog
                bannerDialog = BannerDialog()
                bannerDialog?.setProfileCompleted(viewModel!!.isProfileCompleted())
                bannerDialog?.setOnActionListener(BannerSelectAction(this, name, banner, banners, host))
                bannerDialog?.show(supportFragmentManager, "banners")
            }

            // The position is the first index equal to this banner, passed with the total count.
            bannerDialog?.bindBanner(name, banner, banners.size, banners.indexOf(banner))
        }
    }

    /**
     * Holds the activity weakly so the dialog's listener does not keep a destroyed activity alive;
     * clicks are ignored once it is gone.
     */
    private class BannerSelectAction(
        activity: MainActivity,
        name: String,
        banner: Banner,
        banners: List<Banner>,
        host: String
    ) : BannerDialog.Listener {
        private val reference: WeakReference<MainActivity> = WeakReference(activity)
        private val banners: List<Banner> = banners
        private val host: String = host

        /**
         * Positive opens referral, subject to the profile and referral checks in openReferral.
         */
        override fun onPositiveClick() {
            val activity: MainActivity? = reference.get()
            activity?.openReferral()
        }

        /**
         * Negative moves on to the next banner in the same list.
         */
        override fun onNegativeClick() {
            val activity: MainActivity? = reference.get()
            activity?.showNextBanner(banners, host)
        }
    }

    private class MainWebViewClient : WebViewClient() {
        /**
         * Loads every navigation in this WebView and returns true so no other app takes the link.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            view.loadUrl(request.url.toString())
            return true
        }
    }

    /**
     * Turns the input's accept types into known MIME types. A single comma-joined entry is split
     * first. ".ext" entries are mapped through MimeTypeMap, MIME entries are kept only when
     * MimeTypeMap knows them, and duplicates are skipped. For example, [".jpg, image/jpeg"] gives
     * one "image/jpeg".
     */
    private fun parseAcceptTypes(acceptTypes: Array<String>): List<String> {
        val baseTypes: MutableList<String> = mutableListOf()
        val acceptValue: List<String> = if (acceptTypes.size == 1 && acceptTypes[0].contains(",")) {
            acceptTypes[0].split(",")
        } else {
            acceptTypes.toList()
        }
        val mimeTypeMap: MimeTypeMap = MimeTypeMap.getSingleton()
        for (raw in acceptValue) {
            // Trims spaces and control characters, so " .png" is read as ".png".
            val type: String = raw.trim { it <= ' ' }
            if (type.startsWith(".")) {
                // file extension such as ".jpg"
                val ext: String = type.substring(1)
                val mime: String? = mimeTypeMap.getMimeTypeFromExtension(ext)
                // An extension MimeTypeMap does not know is dropped.
                if (mime != null && !baseTypes.contains(mime)) baseTypes.add(mime)
                continue
            }
            if (mimeTypeMap.getExtensionFromMimeType(type) != null && !baseTypes.contains(type)) baseTypes.add(
                type
            )
        }
        return baseTypes
    }

    /**
     * Builds each page by position. Any position other than 0 to 2 gives the account page; the
     * count of 4 matches the PAGE_ constants.
     */
    inner class PagesAdapter(manager: FragmentManager) : FragmentStatePagerAdapter<Fragment>(manager) {
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                PAGE_JOB -> TripsFragment()
                PAGE_NAVIGATE -> MapFragment()
                PAGE_REPORT -> ReportFragment()
                else -> AccountFragment()
            }
        }

        override fun getCount(): Int {
            return 4
        }
    }

    /**
     * Object exposed to page script as "JSBridge".
     */
    inner class JsBridge {
        @JavascriptInterface
        fun showMessageInNative(message: String) {
            runOnUiThread {
                if (isProfilePage(mWebView.url)) {
                    handleJsMessage(message)
                }
            }
        }
    }

    companion object {
        /**
         * Kept in the companion, so it outlives a single activity instance; set when the face-mask
         * screen starts and changed through setFaceMaskShowing.
         */
        private var faceMaskShowing: Boolean = false

        /**
         * Page positions, used by the adapter, the bottom bar item order and the radio buttons
         * alike.
         */
        private const val PAGE_JOB: Int = 0

        private const val PAGE_NAVIGATE: Int = 1

        private const val PAGE_REPORT: Int = 2

        private const val PAGE_MORE: Int = 3

        /**
         * Request codes: the camera and file codes go through onActivityResult and
         * openFileChooser. REQUEST_CODE_PERMISSION is the chooser's own permission request.
         * REQUEST_PERMISSIONS is the launch request, and PERMISSION_SETTING marks a return from
         * settings.
         */
        private const val REQUEST_CODE_CAMERA: Int = 3

        private const val REQUEST_CODE_FILE: Int = 5

        private const val REQUEST_PERMISSIONS: Int = 102

        private const val REQUEST_CODE_PERMISSION: Int = 103

        private const val PERMISSION_SETTING: Int = 5469

        /**
         * NEW_TASK with CLEAR_TOP brings an existing instance forward through onNewIntent. The
         * isPaidCash extra is added only when non-null; when present, onCreate skips the location
         * upload.
         */
        fun createIntent(context: Context?, isPaidCash: Boolean? = null): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            if (isPaidCash != null) {
                intent.putExtra("isPaidCash", isPaidCash)
            }
            return intent
        }

        /**
         * The extra key must match what onNewIntent reads; the same holds for the kickout, profile
         * and queue factories below.
         */
        fun createForceEnterIntent(context: Context?, modelQueue: ForceEnterEvent): Intent {
            val forceEnterIntent = Intent(context, MainActivity::class.java)
            forceEnterIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            forceEnterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            forceEnterIntent.putExtra("modelForceEnterQueue", modelQueue)
            return forceEnterIntent
        }

        fun createKickoutIntent(context: Context?, modelKickout: KickoutEvent): Intent {
            val kickoutIntent = Intent(context, MainActivity::class.java)
            kickoutIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            kickoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            kickoutIntent.putExtra("KickoutQueue", modelKickout)
            return kickoutIntent
        }

        /**
         * Read in handleIntentData, where it requests the profile URL.
         */
        fun createIncompleteProfileIntent(
            context: Context?,
            model: IncompleteProfileEvent
        ): Intent {
            val profileIntent = Intent(context, MainActivity::class.java)
            profileIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            profileIntent.putExtra("IncompleteProfileIntent", model)
            return profileIntent
        }

        fun createEnterQueueIntent(
            context: Context?,
            enterQueueEvent: EnterQueueEvent
        ): Intent {
            val enterQueueIntent = Intent(context, MainActivity::class.java)
            enterQueueIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            enterQueueIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            enterQueueIntent.putExtra("EnterQueueIntentModel", enterQueueEvent)
            return enterQueueIntent
        }

        /**
         * Lets other screens clear or set the shared flag that onReconnectEvent checks.
         */
        fun setFaceMaskShowing(showing: Boolean) {
            faceMaskShowing = showing
        }
    }
}
