/*
 * Runs a started foreground Android service that keeps obtaining the device location, reports its
 * accuracy and provider status, and hands each accepted fix to the booking repository for every
 * booking whose status marks it as tracked. onStartCommand arms three timers. A one-shot 10-second
 * timer requests a location whose result reaches handleLocation, which rearms that timer, so
 * requests keep cycling. A one-minute interval does a GPS-only check and is restarted by every
 * accepted fix. A 20–29 minute timer resends the last booking's cached distance track. Locations
 * also arrive by local broadcast, and socket events for offers, booking changes, chat and queues
 * are forwarded to the notifier from onCreate until onDestroy detaches them.
 */
package com.ralvalix.driver.data.source

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.qupworld.mapprovider.utils.LocationUtils
import global.taas.wez.driver.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.random.Random
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.AppInjector
import unnamed.AppLogger
import unnamed.BookNotifier
import unnamed.BookingApi
import unnamed.Booking
import unnamed.ChatMessage
import unnamed.EnterQueue
import unnamed.ForceEnterEvent
import unnamed.KickoutEvent
import unnamed.MessageEvent
import unnamed.EventBus
import unnamed.GeoUtils
import unnamed.LocationEvent
import unnamed.LocationHelper
import unnamed.LocationProvider
import unnamed.LocationStatus
import unnamed.LocationStatus.AccuracyLevel
import unnamed.LocationStatus.ProviderType
import unnamed.LocationStatusUpdater
import unnamed.SocketClient
import unnamed.launchRequest
import unnamed.networkBoundResource2

/**
 * Background service responsible for sending location updates for all active bookings.
 */
class QUpService : Service() {
    @Inject
    lateinit var repository: BookingApi

    @Inject
    lateinit var bus: EventBus

    @Inject
    lateinit var notification: BookNotifier

    @Inject
    lateinit var socket: SocketClient
    private var initialized = false
    /**
     * Set only by onTaskRemoved; it makes onDestroy exit the process instead of returning to the
     * system.
     */
    private var terminating = false
    /**
     * Last value passed to LocationHelper.setInsideArea; it stays null until the first accepted
     * location, so that first result is always forwarded.
     */
    private var lastGeofenceState: Boolean? = null
    lateinit var mLocationProvider: LocationProvider
    /**
     * Previous accepted location, compared with each new one by LocationUtils.e.
     */
    private var lastLocation: Location? = null
    /**
     * Owns every timer subscription: clearing it in onDestroy disposes all of them, and
     * CompositeDisposable.remove both drops and disposes a timer when it is replaced.
     */
    private val disposables = CompositeDisposable()
    /**
     * Handles of the three timers, kept so each schedule method can dispose the previous one
     * before arming a new one.
     */
    private var trackingTimer: Disposable? = null
    private var locationTimer: Disposable? = null
    private var locationRetryTimer: Disposable? = null
    /**
     * Held only between onUnbind and the next onBind or shutdown; null when not held.
     */
    private var wifiLock: WifiManager.WifiLock? = null
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Stops startForeground from being called again on every onStartCommand; reset when the
     * service leaves the foreground.
     */
    private var foregroundStarted = false
    /**
     * Written from the caller of sendTrack and from the IO coroutine callbacks, hence volatile;
     * while true, sendTrack returns without building a payload.
     */
    @Volatile
    private var trackSending = false

    /**
     * Class for clients to access.  Because we know this service is same process,
     * we can use a Binder to return this object to clients.
     */
    inner class LocalBinder : Binder() {
        /**
         * Return the reference to the service object.
         *
         * @return The service
         */
        val service: QUpService
            get() = this@QUpService
    }

    /**
     * Reference to the service that clients can use.
     *
     * @see #onBind
     */
    private val binder = LocalBinder()

    /**
     * Called by the system when the service is first created. Do not call this
     * method directly.
     */
    override fun onCreate() {
        super.onCreate()
        if (!this.initialized) {
            AppInjector.inject(this)
            this.initialized = true
        }
        // The high-importance channel is created only when it does not exist yet, and only on API
        // 26 and above, where channels exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notifyManager = getSystemService(NotificationManager::class.java)!!
            val notifyChannel = notifyManager.getNotificationChannel("8959869")
            if (notifyChannel == null) {
                val channel = NotificationChannel("8959869", "Notification", NotificationManager.IMPORTANCE_HIGH)
                channel.description = "Driver notification"
                channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                channel.enableLights(true)
                channel.setShowBadge(true)
                notifyManager.createNotificationChannel(channel)
            }
        }
        // Registered here and unregistered in onDestroy; the broadcast feeds processLocation just
        // as the timer-driven requests do.
        bus.register(this)
        registerLocalReceiver(
            locationReceiver,
            IntentFilter(
                "com.ralvalix.apps.broadcast"
            )
        )
        // Created before any onStartCommand, which is what schedules the requests that use it.
        mLocationProvider = LocationProvider(this)
        // the offers that the server pushes while the service runs
        socket.listen("rqJob") { notification.onNewBook(Booking.fromJson3(it[0]!!), repository, false) }
        // the jobs of a group of offers (and the marketplace's) that the server pushes: an offer is kept for the group screen
        socket.listen("newJob") { onNewJob(Booking.fromJson3(it[0]!!)) }
        // a booking the server changed or cancelled (its "updateStatus", -1 cancelled, and "msg"), a chat line, the queue it asks the driver to join, puts the driver in or takes the driver out of
        socket.listen("updateBook") { val o = it[0] as JsonObject; notification.notifyMainActivity(Booking.fromJson3(o).apply { updateStatus = o.get("updateStatus")?.asInt ?: 0; msg = o.get("msg")?.asString ?: "" }) }
        // Missing bookId or message fields fall back to empty strings before the notifier gets
        // them.
        socket.listen("chat") { val line = Gson().fromJson(it[0].toString(), ChatMessage::class.java); notification.notifyMessage(line.bookId ?: "", line.message ?: "", MessageEvent()) }
        socket.listen("enterQueue") { notification.notifyJoinQueue(Gson().fromJson(it[0].toString(), EnterQueue::class.java)) }
        socket.listen("forceEnterQueue") { notification.notifyForceJoinQueue(Gson().fromJson(it[0].toString(), ForceEnterEvent::class.java), repository) }
        // The kick-out payload is not read; an empty event is passed.
        socket.listen("kickOutQueue") { notification.notifyKickedOutOfQueue(KickoutEvent(), repository) }
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // prevent being alive when app was removed
        super.onTaskRemoved(rootIntent)
        // Because the flag is set before shutdown, the onDestroy that follows stopSelf calls
        // exitProcess(0).
        terminating = true
        shutdown()
    }

    /**
     * The system calls this method when another component wants to bind to the
     * service by calling [Context.bindService].
     *
     * @param intent an [android.content.Intent].
     * @return Return an [android.os.IBinder] for communicating with the
     * service.
     */
    override fun onBind(intent: Intent): IBinder {
        // release locks
        releaseLocks()
        // Every client receives the same LocalBinder, and while a client is bound the service
        // holds no wake or Wi-Fi lock.
        return binder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        super.onUnbind(intent)
        // obtain locks
        acquireLocks()
        // onUnbind runs once all clients have unbound, so the locks are taken exactly when the
        // service keeps running without a bound client.
        return false
    }

    /**
     * The system calls this method when another component, such as an activity, requests that
     * the service be started by calling [Context.startService].
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // A start carrying the stopSelf extra only shuts down: it neither arms timers nor handles
        // a deny.
        if (intent != null && intent.getBooleanExtra("stopSelf", false)) {
            shutdown()
            return START_STICKY
        }
        // shutdown resets the flag, so a later start shows the foreground notification again.
        if (!foregroundStarted) {
            startForegroundNotification()
        }
        val forceUpdate = intent != null && intent.getBooleanExtra("startByUser", false)
        val isDeny = intent != null && intent.getBooleanExtra("deny", false)
        val denyBookId = intent?.getStringExtra("bookId")
        // A deny needs a non-empty bookId. The dispatch extra picks the socket path, which reads
        // the booking synchronously. Otherwise the coroutine path runs, which also removes the
        // booking from the repository.
        if (isDeny && denyBookId != null && denyBookId.isNotEmpty()) {
            if (intent?.getBooleanExtra("dispatch", false) == true) {
                sendSocketNoThanks(denyBookId)
            } else {
                sendNoThanks(denyBookId)
            }
        }

        // Without driver info nothing is scheduled. Each later start with driver info reschedules
        // all three timers, replacing the old ones.
        val driverInfo = repository.getDriverInfo()
        if (driverInfo != null) {
            if (forceUpdate) {
                // The boolean argument is true only when tripCount is exactly 1, and verifyCode is
                // forced to "1" before the sync.
                val params = driverInfo.getUserLogin(repository.tripCount == 1, this)
                params.put("verifyCode", "1")
                repository.syncQueries(params, null)
            }
            flushPendingData()
            scheduleTrackSending()
            scheduleLocationTimer()
            scheduleLocationRequest()
        }
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which takes the no-extras path above.
        return START_STICKY
    }

    override fun onDestroy() {
        repository.syncRemote()
        // Passing null for each event name registered in onCreate detaches the listeners, so no
        // socket event reaches the notifier after teardown.
        socket.listen("rqJob", null)
        socket.listen("newJob", null)
        listOf("updateBook", "chat", "enterQueue", "forceEnterQueue", "kickOutQueue").forEach { socket.listen(it, null) }
        mLocationProvider.release()
        bus.unregister(this)
        // Disposes the tracking, one-minute and 10-second timers, ending every loop the service
        // started.
        disposables.clear()
        releaseLocks()
        unregisterLocalReceiver(locationReceiver)
        // Only after onTaskRemoved does the process exit here, and super.onDestroy is then not
        // reached.
        if (terminating) {
            System.runFinalization()
            exitProcess(0)
        } else {
            super.onDestroy()
        }
    }

    /**
     * Release the locks, leave the foreground mode and stop the service.
     */
    private fun shutdown() {
        releaseLocks()
        stopForegroundNotification()
        // Once no client is bound, the system destroys the service, which runs onDestroy and its
        // teardown.
        stopSelf()
    }

    /**
     * Leave the foreground mode and remove its notification.
     */
    private fun stopForegroundNotification() {
        // Both branches remove the foreground notification; the flag form exists only from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }
        foregroundStarted = false
    }

    /**
     * Request a single location, rejecting mocked locations when required.
     */
    fun requestLocation(listener: (Location?) -> Unit) {
        // A mocked location is passed on only while repository.queueSize is non-zero. Otherwise
        // the listener gets null and a LocationEvent with -1 is posted, so callers treat it like a
        // missing fix.
        mLocationProvider.requestLocation { location: Location? ->
            if (location == null) {
                listener(null)
            } else if (location.isFromMockProvider && repository.queueSize == 0) {
                listener(null)
                bus.post(LocationEvent("location", -1))
            } else {
                listener(location)
            }
        }
    }

    private fun requestLocationUpdate(time: Long) {
        // The result goes through processLocation to handleLocation, which rearms the 10-second
        // request timer and so closes the loop.
        requestLocation { location: Location? -> processLocation(location) }
    }

    fun resetLocationUpdates() {
        // Stops the provider's current work and restarts the one-minute check from zero; the
        // 10-second request timer is left as it is.
        mLocationProvider.stop()
        scheduleLocationTimer()
    }

    /**
     * Restart the periodic location check.
     */
    private fun scheduleLocationTimer() {
        if (locationTimer != null) {
            disposables.remove(locationTimer!!)
        }
        // Ticks first after one minute and then every minute, with values 0, 1, 2 and so on.
        // handleLocation restarts it after every accepted fix, so checkLocation fires only after a
        // full minute without one.
        val timer = Observable.interval(1L, 1L, TimeUnit.MINUTES)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { value: Long? ->
                    checkLocation(
                        value!!
                    )
                },
                { err: Throwable? -> logError(err!!) })
        disposables.add(timer)
        locationTimer = timer
    }

    /**
     * With only GPS enabled, request a location and report its status.
     */
    private fun checkLocation(time: Long) {
        // Acts only when LocationUtils.d returns 3, which publishLocation maps to GPS_ONLY, and
        // the repository is locked; any other tick does nothing.
        if (LocationUtils.d(this) == 3 && repository.isLocked) {
            requestLocation { location: Location? ->
                if (location != null) {
                    publishLocation(location)
                } else {
                    // A failed request reports no accuracy and a status of 0; a fix reports 1
                    // through publishLocation.
                    LocationStatus.setAccuracy(AccuracyLevel.NO)
                    LocationStatusUpdater.update(0, notification)
                }
            }
        }
    }

    private fun refreshTracking(time: Long) {
        // Rescheduling arms the next 20–29 minute timer and sends the track at once, so sends
        // repeat for the life of the service.
        scheduleTrackSending()
    }

    private fun publishLocation(location: Location?) {
        // Accuracy in metres picks the level, with each lower bound inclusive: 120 or exactly 100
        // gives POOR, 70 or exactly 50 gives WEAK, 20 gives STRONG, and null gives NO.
        LocationStatus.setAccuracy(
            if (location == null) {
                AccuracyLevel.NO
            } else if (location.accuracy >= 100f) {
                AccuracyLevel.POOR
            } else if (location.accuracy >= 50f) {
                AccuracyLevel.WEAK
            } else {
                AccuracyLevel.STRONG
            }
        )

        // Recomputed on every call, even for a null location.
        LocationStatus.setProvider(
            when (LocationUtils.d(this)) {
                1 -> ProviderType.GPS_NETWORK
                2 -> ProviderType.NETWORK_ONLY
                3 -> ProviderType.GPS_ONLY
                else -> ProviderType.NO
            }
        )
        // Only a real location is posted on the bus and reports status 1; a null one updates the
        // stored accuracy and provider without a status update.
        if (location != null) {
            bus.post(location)
            LocationStatusUpdater.update(1, notification)
        }
    }

    private fun ignoreLocationError(err: Throwable) {
        // ignore
    }

    private fun ignoreTrackingError(err: Throwable) {
        // ignore
    }

    private fun logError(err: Throwable) {
        err.printStackTrace()
    }

    /**
     * Log GPS log to server.
     *
     * @param logs tracking logs from the location provider
     */
    private fun forwardGpsLog(logs: List<Location>?) {
        try {
            // Each location adds one segment such as "10.5,106.7| Age 1000| Accuracy 12.0|
            // Provider gps| Altitude 3.0; ". A null or empty list leaves the text empty, but the
            // log entry is still sent.
            var gps = StringBuilder()
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
            val timestamp = "GPS Tracking : " + sdf.format(Date())
            if (logs != null && logs.isNotEmpty()) {
                for (location in logs) {
                    gps.append(location.latitude)
                    gps.append(",")
                    gps.append(location.longitude)
                    gps.append("| Age ")
                    gps.append(location.time)
                    gps.append("| Accuracy ")
                    gps.append(location.accuracy)
                    gps.append("| Provider ")
                    gps.append(location.provider)
                    gps.append("| Altitude ")
                    gps.append(location.altitude)
                    gps.append("; ")
                }
            }
            // A JSON failure is printed and the partly filled object is still logged; the outer
            // catch keeps any other error from leaving this method.
            val params = JSONObject()
            try {
                params.put("reversion", 40716)
                params.put("ws", timestamp)
                params.put("gps", gps)
            } catch (err: JSONException) {
                err.printStackTrace()
            }
            AppLogger.log("QUpService", "TrackGPS", params)
        } catch (err: Exception) {
            err.printStackTrace()
        }
    }

    private fun processLocation(location: Location?) {
        handleLocation(location)
    }

    private fun flushPendingData() {
        // clearRemote runs only once the repository reports it has started.
        if (!repository.isStarted) {
            return
        }
        repository.clearRemote()
    }

    /**
     * Schedule a sending task for location update.
     */
    private fun scheduleLocationRequest() {
        cancelLocationRetry()
        // One-shot: it fires once after 10 seconds on the main thread. Cancelling first leaves at
        // most one request waiting, and the cycle continues only because handleLocation calls this
        // method again.
        val retryTimer = Observable.timer((10 * 1000).toLong(), TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { value: Long? ->
                    requestLocationUpdate(
                        value!!
                    )
                },
                { err: Throwable? -> ignoreLocationError(err!!) })
        disposables.add(retryTimer)
        locationRetryTimer = retryTimer
    }

    /**
     * Stop location update retry timer.
     */
    private fun cancelLocationRetry() {
        // remove disposes the pending timer, so its request never fires; the field is cleared even
        // when it was already null.
        if (locationRetryTimer != null) {
            disposables.remove(locationRetryTimer!!)
        }
        locationRetryTimer = null
    }

    /**
     * Process a received location.
     *
     * @param location current location
     */
    private fun handleLocation(location: Location?) {
        // Rearming first keeps the 10-second cycle going on every path below, including a null,
        // mocked or rejected location; only sendLocationUpdate can cancel it again.
        scheduleLocationRequest()
        if (location == null) {
            // report the missing location status
            publishLocation(location)

            // sync the bookings without a location
            val bookings = activeBookings
            if (bookings.isNotEmpty()) {
                val idList: ArrayList<String> = ArrayList()
                idList.addAll(bookings.map { it.bookId!! })
                repository.syncJobs(idList, bookings, null)
            }
            return
        }
        // Broadcast locations reach here without passing requestLocation's mock filter, so the
        // check is repeated.
        if (location.isFromMockProvider && repository.queueSize == 0) {
            bus.post(LocationEvent("location", -1))
            return
        }
        // A location rejected by LocationUtils.e leaves lastLocation, the minute timer and the
        // geofence state unchanged.
        if (LocationUtils.e(location, lastLocation)) {
            publishLocation(location)

            // restart the periodic location check
            scheduleLocationTimer()
            lastLocation = location
            val idList: ArrayList<String> = ArrayList()
            val bookings = activeBookings
            if (bookings.isNotEmpty()) {
                // send location for ongoing bookings
                sendLocationToBookings(bookings, location)
                // idList stays empty when no booking is tracked, and sendLocationUpdate then sends
                // an empty bookId list.
                idList.addAll(bookings.map { it.bookId!! })
                repository.syncJobs(idList, bookings, location)
            }

            // With priority 1, the repository stores the location only when no booking is tracked.
            if (repository.priority == 1 && bookings.isEmpty()) {
                repository.setLocation(location)
            }
            sendLocationUpdate(location, idList)
            val inside = GeoUtils.isInsideArea(
                this, LatLng(location.latitude, location.longitude)
            )
            // setInsideArea runs on the first accepted fix and on each change: inside results
            // true, true, false call it for the first and third only.
            if (lastGeofenceState == null || lastGeofenceState != inside) {
                lastGeofenceState = inside
                LocationHelper.getInstance(this).setInsideArea(lastGeofenceState!!)
            }
            LocationHelper.getInstance(this).updateLocation(location)
        }
    }

    /**
     * Send location update to all bookings.
     */
    private fun sendLocationToBookings(bookings: List<Booking>, location: Location) {
        // Each booking gets exactly one call. Prepaid shop-for-you bookings use updateLocation
        // only in status 18 or 15. Others use it only in status 3, 18 or 17 when not chauffeur
        // POB. Every other case uses setRoute, so status 4 always goes to setRoute, and so does
        // status 3 for a prepaid shop-for-you booking.
        for (book in bookings) {
            if (isShopForYouPrepaid(book)) {
                when {
                    book.status in arrayOf(18, 15) -> {
                        repository.updateLocation(location, book.bookId)
                    }
                    else -> {
                        repository.setRoute(location, book.bookId)
                    }
                }
            } else {
                when {
                    book.status in arrayOf(3, 18, 17) && !book.isChauffeurPOB -> {
                        repository.updateLocation(location, book.bookId)
                    }
                    else -> {
                        repository.setRoute(location, book.bookId)
                    }
                }
            }
        }
    }

    private fun isShopForYouPrepaid(book: Booking): Boolean {
        // Without delivery info, a booking is never treated as prepaid shop-for-you.
        book.deliveryInfo?.let {
            return it.isShopForYou && !it.cashOnPickUp
        }
        return false
    }

    /**
     * Push location update to server.
     *
     * @param location the current location
     * @param ids      list of booking id of ongoing bookings
     */
    private fun sendLocationUpdate(location: Location, ids: MutableList<String>) {
        if (!repository.isLocked) {
            // if we are not longer locked than ignore the current request
            cancelLocationRetry()
            return
        }
        // Read once, so exactly one branch below runs: a JSON event when the remote side is ready,
        // otherwise a map through updateDriverLocation.
        val remoteReady = repository.isRemoteReady
        if (remoteReady) {
            val geo = JSONArray()
            geo.put(location.latitude)
            geo.put(location.longitude)
            val params = JSONObject()
            params.put("geo", geo)
            // A failure while adding the motion fields leaves only geo and bookId. speedAccuracy
            // is added only on API 26 and above, where Location provides it.
            try {
                params.put("speed", location.speed)
                params.put("bearing", location.bearing)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params.put("speedAccuracy", location.speedAccuracyMetersPerSecond)
                }
            } catch (ignore: Throwable) {
                // pass
            }
            val bids = JSONArray()
            for (id in ids) {
                bids.put(id)
            }
            params.put("bookId", bids)
            // The request runs in a new IO scope and is not awaited, so this method returns before
            // it completes.
            launchRequest(CoroutineScope(Dispatchers.IO), {
                repository.sendF1Event(params)
            })
        }
        if (!remoteReady) {
            val queries = HashMap<String, Any>()
            val geo = ArrayList<Double>()
            geo.add(location.latitude)
            geo.add(location.longitude)
            queries["geo"] = geo
            queries["bearing"] = location.bearing
            queries["speed"] = location.speed
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                queries["speedAccuracy"] = location.speedAccuracyMetersPerSecond
            }
            queries["bookId"] = ids
            launchRequest(CoroutineScope(Dispatchers.IO), {
                repository.updateDriverLocation(queries)
            })
        }
    }

    /**
     * Bookings that are currently being tracked.
     *
     * @return a list
     */
    private val activeBookings: List<Booking>
        get() {
            // Keeps only bookings in status 3, 17, 4, 15, 14 or 18, in repository order; a null
            // list from getBooks gives an empty result.
            val bookings: MutableList<Booking> = ArrayList()
            for (booking in repository.getBooks() ?: emptyList()) {
                when {
                    booking.status in listOf(3, 17, 4, 15, 14, 18) -> {
                        bookings.add(booking)
                    }
                }
            }
            return bookings
        }

    /** A job of a group offer is kept as an offer (as the single offer's is) before the notifier shows it. */
    private fun onNewJob(book: Booking) {
        // Marketplace jobs and reservations reach the notifier without being stored. The
        // receivedTime stamped on stored jobs is what both deny paths subtract from offerInterval.
        if (!book.marketplace && !book.isReservation) {
            book.receivedTime = System.currentTimeMillis()
            repository.addBook(book)
        }
        notification.handleNewBook(repository, book, false)
    }

    /**
     * Reject a booking offer.
     *
     * @param bookId booking id
     */
    private fun sendNoThanks(bookId: String) {
        // Notifier state and the notification are cleared synchronously, so the offer disappears
        // even when the later lookup finds no booking.
        BookNotifier.removeBookId(bookId)
        BookNotifier.disposeOfferTimer(bookId)
        BookNotifier.clearBookStateIfEmpty()
        val notifyManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Only a notification posted with tag direct_tag and an id equal to bookId.hashCode() is
        // affected.
        notifyManager.cancel("direct_tag", bookId.hashCode())
        CoroutineScope(Dispatchers.IO).launch {
            val booking = repository.getBook(bookId)
            // An unknown booking sends nothing. Otherwise the booking is removed locally before
            // the one-entry list is uploaded, and an upload failure is swallowed.
            if (booking != null) {
                val queries = arrayListOf(HashMap<String, Any?>())

                repository.removeBook(bookId)
                queries[0]["bookId"] = bookId
                queries[0]["requestId"] = booking.requestId ?: ""
                // An interval of 30000 with the offer received 12000 ms ago gives 18000; once the
                // interval has passed, the value turns negative.
                queries[0]["timeRemaining"] = booking.offerInterval!!.toLong() - (System.currentTimeMillis() - booking.receivedTime)
                queries[0]["distanceValue"] = booking.distance
                queries[0]["estimateValue"] = booking.estimate
                // Missing values become an empty string or 0.0 rather than null in the uploaded
                // map.
                queries[0]["totalWithoutPromo"] = booking.totalWithoutPromo ?: ""
                queries[0]["etaFare"] = booking.fare ?: 0.0
                try {
                    repository.remoteUploadList(queries)
                } catch (ignore: Throwable) {
                    // pass
                }
            }
        }
    }

    /**
     * Send no-thanks to socket.
     *
     * @param bookId booking id
     */
    private fun sendSocketNoThanks(bookId: String) {
        // Unlike sendNoThanks, this clears the single offer timer, cancels a notification with a
        // fixed id, and reads the booking on the calling thread, which from onStartCommand is the
        // main thread.
        BookNotifier.clearOfferTimer()
        BookNotifier.clearBookStateIfEmpty()
        val notifyManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notifyManager.cancel("direct_tag", 108722430)
        val booking = repository.getBook(bookId)
        if (booking == null) {
            return
        }
        // org.json drops a key whose value is null, so a missing requestId, totalWithoutPromo or
        // fare is left out of the query.
        val query = JSONObject()
        query.put("bookId", bookId)
        query.put("requestId", booking.requestId)
        query.put("bookFrom", booking.bookFrom)
        query.put("timeRemaining", booking.offerInterval!!.toLong() - (System.currentTimeMillis() - booking.receivedTime))
        query.put("distanceValue", booking.distance)
        query.put("estimateValue", booking.estimate)
        query.put("totalWithoutPromo", booking.totalWithoutPromo)
        query.put("etaFare", booking.fare)
        launchRequest(CoroutineScope(Dispatchers.IO), {
            repository.deny(query)
        })
    }

    /**
     * Send out cached GPS locations if has not already done.
     */
    @Synchronized
    private fun sendTrack() {
        // Checked under the method's lock, the flag keeps a second send from starting while one is
        // in flight; only the two lambdas below that reset it clear it.
        if (trackSending) {
            return
        }
        // no trip yet: no track to send
        val book = repository.lastBook ?: return
        val tracking = book.track
        // A null or empty track sends nothing and leaves the flag clear.
        if (tracking == null || tracking.isEmpty()) {
            return
        }
        val track = JsonArray()
        val gps = tracking.keys
        val pattern = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        // Each entry becomes one element. Its key, read as epoch milliseconds, is formatted in the
        // default time zone, its value (0.0 if null) becomes the available distance, and the other
        // four distances are 0.0. For example, t to 1.5 yields a datetime for t with available 1.5
        // and otw 0.0.
        for (key in gps) {
            val distance = JsonObject()
            distance.addProperty("available", tracking[key] ?: 0.0)
            distance.addProperty("otw", 0.0)
            distance.addProperty("pob", 0.0)
            distance.addProperty("waiting", 0.0)
            distance.addProperty("dropOff", 0.0)
            val datetime = JsonObject()
            datetime.addProperty("datetime", pattern.format(Date(key!!)))
            datetime.add("distance", distance)
            track.add(datetime)
        }
        val payload = JsonObject()
        payload.add("data", track)
        // Set just before the request starts, so a timer-triggered call in the meantime returns
        // early.
        trackSending = true
        networkBoundResource2(
            CoroutineScope(Dispatchers.IO),
            { repository.remoteSendElement(payload) },
            {
                // Clearing the flag here and in the last lambda lets the next tick send again; the
                // booking's raw locations then go to AppLogger.
                trackSending = false

                // log tracking to server
                forwardGpsLog(book.locations)
            },
            { repository.writeElements(tracking) },
            { trackSending = false }
        )
    }

    /**
     * Schedule to send all pending GPS logs to server.
     */
    private fun scheduleTrackSending() {
        if (trackingTimer != null) {
            disposables.remove(trackingTimer!!)
        }
        // Random.nextLong(20, 30) excludes 30, so the delay is 20 to 29 whole minutes, drawn anew
        // on every reschedule.
        val retryTimer = Observable.timer(Random.nextLong(20, 30), TimeUnit.MINUTES)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { value: Long? ->
                    refreshTracking(
                        value!!
                    )
                },
                { err: Throwable? -> ignoreTrackingError(err!!) })
        disposables.add(retryTimer)
        trackingTimer = retryTimer

        // first-run
        sendTrack()
    }

    /**
     * Wake and Wi-Fi locks will be released.
     */
    private fun releaseLocks() {
        // Each lock has its own try, so a failure on one still releases the other. With nothing
        // held, the method only clears the fields.
        try {
            if (wifiLock != null && wifiLock!!.isHeld) {
                wifiLock!!.release()
            }
            wifiLock = null
        } catch (err: Throwable) {
            err.printStackTrace()
        }
        try {
            if (wakeLock != null && wakeLock!!.isHeld) {
                wakeLock!!.release()
            }
            wakeLock = null
        } catch (err: Throwable) {
            err.printStackTrace()
        }
    }

    private fun acquireLocks() {
        val wifiManager =
            applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        // The tags carry the current time, so each acquisition gets distinct tags; WIFI_MODE_FULL
        // keeps Wi-Fi active while the lock is held.
        val wifiLock = wifiManager.createWifiLock(
            WifiManager.WIFI_MODE_FULL,
            "QUp::WifiLock::" + System.currentTimeMillis()
        )
        wifiLock.acquire()
        this.wifiLock = wifiLock
        val pm = getSystemService(POWER_SERVICE) as PowerManager
        val wakeLock = pm.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "QUp::WakeLock::" + System.currentTimeMillis()
        )

        // disable reference counting
        wakeLock.setReferenceCounted(false)

        // acquire maximum 8-hour
        wakeLock.acquire(28800000L)
        // Without reference counting, the single release in releaseLocks frees this lock; the
        // timeout makes the system release it even if that never runs.
        this.wakeLock = wakeLock
    }

    private val locationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without the extra yields null, which handleLocation treats as a missing
            // fix.
            val lastLocation = intent.getParcelableExtra<Location>("com.ralvalix.apps.location")
            // process even null location
            processLocation(lastLocation)
        }
    }

    private fun registerLocalReceiver(receiver: BroadcastReceiver?, filter: IntentFilter?) {
        // LocalBroadcastManager delivers only broadcasts sent within this process, on the main
        // thread.
        LocalBroadcastManager.getInstance(applicationContext)
            .registerReceiver(receiver!!, filter!!)
    }

    private fun unregisterLocalReceiver(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(receiver)
    }

    /**
     * Start a notification to enter into the foreground mode.
     */
    private fun startForegroundNotification() {
        // The id is fixed, so a repeated call would replace the same notification rather than add
        // one.
        startForeground(12345678, createForegroundNotification())
        foregroundStarted = true
    }

    /**
     * Create a notification for the foreground mode, the notification is not cancelable.
     */
    private fun createForegroundNotification(): Notification {
        // The channel is created again on every build. The content intent wraps an empty Intent
        // with a random request code, so each build gets a distinct PendingIntent.
        createNotificationChannel(this, "channel_05")
        // Title and text are the same string, formatted with the app name.
        val message = getString(R.string.app_using_location, getString(R.string.app_name))
        val notification = NotificationCompat.Builder(this, "channel_05")
            .setContentTitle(message)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setSmallIcon(R.drawable.ic_notify)
            .setCategory("location_foreground")
            .setContentText(message)
            .setContentIntent(
                PendingIntent.getActivity(
                    this,
                    Random.Default.nextInt(),
                    Intent(),
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
            .setWhen(System.currentTimeMillis())
        return notification.build()
    }

    companion object {
        /**
         * Does nothing below API 26. Every channel it creates is silent; channel_05, used for the
         * foreground notification, gets low importance and no badge, and any other id gets high
         * importance.
         */
        fun createNotificationChannel(context: Context, channelId: String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notifyManager = context.getSystemService(NotificationManager::class.java)!!
                val importance = if (channelId == "channel_05") {
                    NotificationManager.IMPORTANCE_LOW
                } else {
                    NotificationManager.IMPORTANCE_HIGH
                }
                val channel = NotificationChannel(channelId, "Notification", importance)
                channel.description = "Rider notification"
                channel.setSound(null, null)
                if ("channel_05" == channelId) {
                    channel.setShowBadge(false)
                }
                notifyManager.createNotificationChannel(channel)
            }
        }
    }
}
