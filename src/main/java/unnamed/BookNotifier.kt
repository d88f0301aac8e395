/*
 * Turns booking, queue, chat, call, wallet and promotion updates into event-bus posts, direct
 * screen launches and system notifications. Many public methods post an event first. They then
 * either start a screen when the app is in the foreground, or wrap an intent in a PendingIntent
 * and post a notification, usually through postNotificationWithImage. Every notification here uses
 * the tag "direct_tag", so each cancel must pair that tag with the id used when posting. Two offer
 * flows share the companion state: onNewBook keeps one timer in offerTimer, while
 * showDispatchGroupNotification keeps one timer per booking id in offerTimers and tracks ids in
 * bookIds. A timer that fires calls the matching dismiss method, which clears the stored booking,
 * the notification and the ringtone.
 */
package unnamed

import com.ralvalix.driver.ui.messages.MessagesActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.dipatching.DispatchActivity
import com.ralvalix.driver.ui.dispatchinggroup.DispatchGroupActivity
import com.ralvalix.driver.ui.marketplace_detail.MarketPlaceDetailActivity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.ralvalix.driver.BaseApplication
import com.ralvalix.driver.data.source.QUpService
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.delivery.DeliveryActivity
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.ralvalix.driver.ui.voip.CallActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity
import com.ralvalix.driver.ui.trip_detail.TripDetailActivity
import com.qupworld.lib.library.LifecycleTracker
import global.taas.wez.driver.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.random.Random
import org.json.JSONObject
import org.linphone.core.Call

/**
 * Holds the injected context, bus and lifecycle tracker. Notification and activity work mostly
 * goes through getContext2(), so it can use whichever context is active at call time. Offer state
 * lives in the companion, so every instance shares it.
 */
class BookNotifier @Inject constructor(private val context: Context,
                                       private val bus: AppEventBus,
                                       val lifecycleTracker: LifecycleTracker
){

    companion object {
        /**
         * Set when the location advice notification is posted and cleared only by
         * notifyLocationAdvice(1), so repeated non-1 calls post it at most once until it is
         * cancelled.
         */
        var locationAdviceShown = false
        /**
         * Set by notifyConnectionError and reset only by clearConnectionErrorNotification. A
         * second error while the first notification is still up posts nothing.
         */
        private var connectionErrorShown = false

        /**
         * Timer for the single direct offer started by onNewBook. It is replaced on each new offer
         * and is not nulled after dispose, so holders must check isDisposed.
         */
        var offerTimer: Disposable? = null
        /**
         * Per-booking timers for dispatch-group offers. Keys are booking ids, so one booking never
         * has two live timers: showDispatchGroupNotification disposes the old one before storing a
         * new one.
         */
        var offerTimers = hashMapOf<String, Disposable>()
        /**
         * Ids of group offers still waiting. It is guarded by synchronized blocks in removeBookId
         * and trackBookId because timers remove ids from a computation thread.
         */
        var bookIds = ArrayList<String>()

        /**
         * Id of the direct offer whose background notification is showing. It is set in onNewBook
         * only when the app is not in the foreground, and nulled by clearOfferTimer and dismiss.
         */
        var currentBookId: String? = null

        private fun enterQueueIntent(context: Context, event: EnterQueueEvent): Intent = MainActivity.createEnterQueueIntent(context, event)

        /**
         * Removing an id that is not in the list leaves it unchanged.
         */
        fun removeBookId(bookId: String) {
            synchronized(bookIds) { bookIds.remove(bookId) }
        }

        /** The group offer [bookId] waits for the driver's answer: the home screen opens the group screen for it when it resumes. */
        fun trackBookId(bookId: String) {
            // The contains check keeps each id once, so a booking delivered twice still needs only
            // one removeBookId call.
            synchronized(bookIds) { if (!bookIds.contains(bookId)) bookIds.add(bookId) }
        }

        /**
         * Clears currentBookId and stops the pending direct-offer expiry, so dismissExpiredOffer
         * will not run for it. The offerTimer reference itself stays set.
         */
        fun clearOfferTimer() {
            currentBookId = null
            if (offerTimer != null && !offerTimer!!.isDisposed) {
                offerTimer!!.dispose()
            }
        }

        /** The offer is on the offer screen now: the home screen does not open it again when it resumes. */
        fun dismiss() {
            currentBookId = null
        }

        /**
         * Removes the entry even when its timer has already finished, so the map does not keep
         * finished timers. bookIds is not changed here.
         */
        fun disposeOfferTimer(bookId: String) {
            val timerDisposable = offerTimers.remove(bookId)
            if (timerDisposable != null && !timerDisposable.isDisposed) {
                timerDisposable.dispose()
            }
        }

        /**
         * Stops and releases the shared ringtone only when no group offer is waiting. While one is
         * still tracked, its ringtone keeps playing.
         */
        fun clearBookStateIfEmpty() {
            if (bookIds.isEmpty()) {
                RingtoneStore.stop()
                RingtoneStore.release()
            }
        }
        /**
         * Runs when offerTimer fires, offerInterval milliseconds after onNewBook. The stored copy
         * is removed only when its status is 1. The ringtone stops in every case, and the fixed-id
         * notification is cancelled with the same tag and id that showNewJobNotification posts.
         * The tick value is unused.
         */
        fun dismissExpiredOffer(
            dbSource: PersistentStore,
            book: Booking,
            nm: NotificationManager,
            tick: Long?
        ) {
            val bookId = book.bookId
            // bookId must be non-null here; the !! throws otherwise.
            val expiredBook = dbSource.getBook(bookId!!)
            if (expiredBook != null && expiredBook.status == 1) {
                dbSource.removeBook(expiredBook.bookId!!)
            }
            RingtoneStore.stop()
            RingtoneStore.release()
            // The id is fixed rather than per booking because only one direct-offer notification
            // is shown at a time.
            nm.cancel("direct_tag", 108722430)
        }
        /**
         * Passing an error consumer to subscribe keeps timer errors from reaching RxJava's global
         * error handler.
         */
        private fun ignoreOfferTimerError(error: Throwable) {
            // No logging or side effect intended
        }
        /**
         * Runs when a group offer's timer fires. The stored booking is dropped when its status is
         * 1 or 0. The id is untracked before the ringtone check, so the ringtone stops only when
         * this was the last waiting offer. The cancel uses book.hashCode(), the same id the
         * notification was posted with.
         */
        fun dismissOfferTimeout(
            dbSource: PersistentStore,
            bookId: String,
            nm: NotificationManager,
            book: Booking,
            tick: Long?
        ) {
            val queue = dbSource.getBook(bookId)
            if (queue != null && queue.status in arrayOf(1, 0)) {
                dbSource.removeBook(bookId)
            }
            removeBookId(bookId)
            clearBookStateIfEmpty()
            // Uses the same Booking instance that showDispatchGroupNotification passed to notify,
            // captured in the timer lambda.
            nm.cancel("direct_tag", book.hashCode())
        }
        /**
         * Same role as ignoreOfferTimerError, for the per-booking timers in offerTimers.
         */
        private fun ignoreDispatchTimerError(error: Throwable) {
            // Intentionally empty
        }
    }

    /**
     * Posts the update, then shows a notification whose intent carries only the booking id and
     * launch flags. The id is the booking's hashCode, so a later post with an equal hash replaces
     * this one.
     */
    fun notifyBookReceived(book: Booking) {
        bus.post(BookUpdateEvent(book))
        val intent = Intent().apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("bookId", book.bookId)
        }
        postNotificationWithImage(book.hashCode(), book.msg, intent)
    }

    /**
     * Entry point for a direct job offer. The booking is stamped and checked, then the ringtone is
     * prepared. In the background a custom notification is shown and the booking is marked with
     * updateStatus 5. In every valid case the expiry timer is then restarted. The dispatch screen
     * is opened when the app is in the foreground or the store's status is 1.
     */
    fun onNewBook(book: Booking, dbSource: PersistentStore, isFCM: Boolean) {
        // receivedTime and showFare are written before the validity check, so even a rejected
        // booking leaves with these fields set.
        book.receivedTime = System.currentTimeMillis()
        book.showFare = if (dbSource.isFareVisible()) 1 else 0
        // An invalid booking stops here: no ringtone, no timer and no notification.
        if (!dbSource.isBookValid(book)) {
            return
        }
        // The application context is used for the ringtone, the notification service and the
        // activity start below.
        val appContext = getContext2().applicationContext
        RingtoneStore.prepare(appContext)
        RingtoneStore.setDriverId(appContext, dbSource.getDriverInfo()?.userId)
        val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (!lifecycleTracker.isForeground()) {
            // Set before the notification is shown, so currentBookId already names this offer when
            // dismiss or clearOfferTimer runs.
            currentBookId = book.bookId
            showNewJobNotification(appContext, book, notificationManager, dbSource, isFCM)
            // update book status
            book.updateStatus = 5
            // Posted only on the background path, after the notification exists, so listeners see
            // updateStatus 5 only for offers shown as a notification.
            bus.post(BookUpdateEvent(book))

            // log new job notification
            try {
                // Logging failures are swallowed so a JSON error cannot stop the timer setup
                // below.
                val rqJobLog = JSONObject()
                rqJobLog.put("message", "book showing notification")
                rqJobLog.put("fcm", isFCM)
                rqJobLog.put("bookId", book.bookId)
                AppLogger.logEvent("NotificationService", "rqJob", rqJobLog)
            } catch (e: Throwable) {
                // do nothing
            }
        }
        // Set dispose timer
        val offerInterval = book.offerInterval
        // Disposes the timer before it, then replaces offerTimer; clearOfferTimer disposes the
        // current timer.
        offerTimer?.dispose()
        // Example: offerInterval 15000 fires once after 15 s on the computation scheduler and
        // calls dismissExpiredOffer. The old timer is disposed first because the notification id
        // is fixed; without that, an older timer could cancel a newer offer's notification. A null
        // offerInterval throws at the !!.
        offerTimer = Observable.timer(
            offerInterval!!.toLong(),
            TimeUnit.MILLISECONDS
        )
            .subscribeOn(Schedulers.computation())
            .subscribe(
                { tick: Long? -> dismissExpiredOffer(dbSource, book, notificationManager, tick) },
                { error: Throwable -> ignoreOfferTimerError(error) }
            )
        // Runs after the timer is set. When the screen opens in the foreground, the offer still
        // expires through the same timer.
        if (lifecycleTracker.isForeground() || dbSource.getStatus() == 1) {
            appContext.startActivity(
                DispatchActivity.createIntent(appContext, book.bookId)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }
    }

    /**
     * Posts a trips refresh and a notification that opens schedule detail. A null tripId falls
     * back to an empty id.
     */
    fun notifyScheduleDetail(book: Booking) {
        val event = TripsRefreshEvent(book)
        bus.post(event)
        val context = getContext2()
        val intent = ScheduleDetailActivity.createIntent(context, book.tripId ?: "", 1).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        postNotificationWithImage(book.hashCode(), book.msg, intent)
    }

    /**
     * Sets an alert, with the extra true argument only when the app is in the background. It then
     * posts the update, shows a notification carrying the event, and also starts the main screen
     * at once with the same intent on the injected context.
     */
    fun notifyMainWithEvent(book: Booking) {
        val event = BookUpdateEvent(book)
        if (!lifecycleTracker.isForeground()) {
            RingtoneStore.setAlert(context, true)
        } else {
            RingtoneStore.setAlert(context)
        }
        bus.post(event)
        val intent = MainActivity.createIntent(context, false).apply {
            putExtra("event", event)
        }
        // Uses postNotification (channel_07, no image download) rather than
        // postNotificationWithImage.
        postNotification(getContext2(), book.hashCode(), intent, book.msg)
        context.startActivity(intent)
    }

    /**
     * Like notifyTripDetail but opens the main screen with the event in the extras; the
     * notification id is the booking hash.
     */
    fun notifyMainActivity(book: Booking) {
        val event = BookUpdateEvent(book)
        bus.post(event)
        val context = getContext2()
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("event", event)
        }
        postNotificationWithImage(book.hashCode(), book.msg, intent)
    }

    /**
     * The notification opens trip detail for the booking carried by the event just posted.
     */
    fun notifyTripDetail(book: Booking) {
        val event = BookUpdateEvent(book)
        bus.post(event)
        val intent = TripDetailActivity.createIntent(getContext2(), event.book.bookId).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        postNotificationWithImage(book.hashCode(), book.msg, intent)
    }

    /**
     * Writes the message into the booking before posting, so listeners receive the new text.
     */
    fun notifyBookMessage(isCallOrContinue: Boolean?, book: Booking, message: String) {
        book.msg = message
        val event = BookUpdateEvent(book)
        bus.post(event)
        // Only an explicit false posts the driver status; null and true skip it.
        if (isCallOrContinue != null && !isCallOrContinue) {
            val driverStatusCheck = DriverStatus().apply {
                status = 2
            }
            bus.post(driverStatusCheck)
        }
        val context = getContext2()
        // Opens the bookings screen directly instead of posting a notification; a null bookId
        // throws here.
        val intent = BooksActivity.newIntent(context, book.bookId!!, event)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(intent)
    }

    /**
     * Posts one connection error notification, and only while the app is in the background. A call
     * in the foreground leaves the flag false, so a later background call can still post it.
     */
    fun notifyConnectionError(error: Int) {
        if (!connectionErrorShown && !lifecycleTracker.isForeground()) {
            connectionErrorShown = true
            val context = getContext2()
            // Example: error -1 picks the "can not connect" text; 0, or any other value, picks "no
            // connection".
            val text: String = when (error) {
                -1 -> context.getString(R.string.error_can_not_connect)
                else -> context.getString(R.string.error_no_connection)
            }

            val intent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

            // A random request code gives each PendingIntent its own identity. Matching ignores
            // extras, and FLAG_CANCEL_CURRENT covers the rare collision. FLAG_IMMUTABLE keeps the
            // system from filling in the intent.
            val contentIntent = PendingIntent.getActivity(
                getContext2(),
                Random.nextInt(),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val bigTextStyle = NotificationCompat.BigTextStyle()
                .setBigContentTitle(getContext2().getString(R.string.app_name))
                .bigText(text)

            // Priority 1 is PRIORITY_HIGH and visibility 1 is VISIBILITY_PUBLIC. The full-screen
            // intent reuses the content intent.
            val builder = NotificationCompat.Builder(getContext2(), "8959869")
                .setTicker(text)
                .setContentTitle(getContext2().getString(R.string.app_name))
                .setContentText(text)
                .setVisibility(1)
                .setSmallIcon(R.drawable.ic_notify)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSound(notificationSound)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(1)
                .setStyle(bigTextStyle)
                .setContentIntent(contentIntent)
                .setFullScreenIntent(contentIntent, true)

            val notificationManager =
                getContext2().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // The same tag and id are cancelled by clearConnectionErrorNotification; both must
            // change together.
            notificationManager.notify(
                "direct_tag",
                7568,
                builder.build()
            )
        }
    }

    /**
     * Posts the queue event, then shows the continue notification keyed by the event's hash.
     */
    fun notifyQueueUpdate(event: QueueUpdateEvent, message: String) {
        bus.post(event)
        notifyQueueContinue(message, event)
    }

    /**
     * In the foreground the chat screen is opened unless the active context already is that
     * screen. In that case only the bus post happens. In the background a notification is posted
     * instead.
     */
    fun notifyMessage(bookId: String, content: String, event: MessageEvent) {
        bus.post(event)

        val context = getContext2()

        if (PermissionUtils.isForeground(context)) {
            // getContext2 can return the active activity, which is what makes this type check
            // meaningful.
            if (context !is MessagesActivity) {
                val intent = Intent(MessagesActivity.createIntent(context, bookId)).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                context.startActivity(intent)
            }
        } else {
            // Intent(Intent) copies the created intent before it is wrapped.
            val intent = Intent(MessagesActivity.createIntent(context, bookId))
            // Keyed by the booking id's hash, so newer messages for the same booking replace the
            // older notification.
            postNotificationWithImage(
                bookId.hashCode(),
                content,
                intent
            )
        }
    }

    /**
     * handle notification
     *
     * @param context: context
     */
    fun postNotification(context: Context, id: Int, mIntent: Intent, message: String?) {

        // create intent
        val contentIntent = PendingIntent.getActivity(
            context,
            Random.nextInt(),
            mIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Title for both the collapsed and expanded text.
        val name = context.getString(R.string.app_name)  // application name

        // style
        val bigTextStyle = NotificationCompat.BigTextStyle()
            .setBigContentTitle(name)
            .bigText(message)

        // service
        QUpService.createNotificationChannel(context, "channel_07")
        // The channel is created right before use, so the builder never refers to a channel that
        // does not exist yet. Priority 4 and defaults ALL apply; unlike postNotificationWithImage,
        // no explicit sound URI is set and no image is fetched.
        val newJobBuilder = NotificationCompat.Builder(context, "channel_07")
            .setTicker(message)
            .setContentTitle(name)
            .setContentText(message)
            .setVisibility(1)
            .setSmallIcon(R.drawable.ic_notify)
            .setPriority(4)
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setStyle(bigTextStyle)
            .setContentIntent(contentIntent)

        // send notification
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The caller's id decides replacement: notifyMainWithEvent passes the booking hash.
        notificationManager.notify("direct_tag", id, newJobBuilder.build())
    }


    /**
     * notify book active with event
     */
    fun notifyBookTarget (book: Booking, fcm: Boolean) {
        // isFCM is set on the booking before the event is posted, so listeners see the source of
        // the update.
        book.isFCM = fcm
        val bookEvent = BookUpdateEvent(book)
        bus.post(bookEvent)

        // open book detail
        val context = getContext2().applicationContext
        // The first true branch wins: a booking that is both start-trip and delivery goes to the
        // bookings screen. Each branch yields the intent that the notification below opens.
        val contentIntent: Intent = when {
            book.isStartTrip -> {
                BooksActivity.newIntent(context, book.bookId!!).apply {
                    putExtra("isFCM", fcm)
                }.also {
                    // The bookings screen opens at once for non-FCM updates, or when the app is in
                    // the foreground. It is still posted as a notification either way.
                    if (!fcm || lifecycleTracker.isForeground()) {
                        context.startActivity(it)
                    }
                }
            }
            // Delivery bookings only get the notification; no screen is started here.
            book.isDelivery -> {
                DeliveryActivity.createIntent(context, book).apply {
                    putExtra("isFCM", fcm)
                }
            }
            else -> TripDetailActivity.createIntent(context, book.bookId).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
        postNotificationWithImage(book.hashCode(), book.msg, contentIntent)
    }

    /**
     * In the foreground the error goes to listeners on the bus. In the background a notification
     * keyed by the error id's hash carries it to the main screen under the "PopUpModel" extra.
     */
    fun notifyPopUp(context: Context, response: ErrorMessage) {
        if (PermissionUtils.isForeground(context)) {
            bus.post(response)
        } else {
            val intent = Intent(context, MainActivity::class.java).apply {
                putExtra("PopUpModel", response)
            }
            postNotificationWithImage(
                response.id.hashCode(),
                response.message ?: "",
                intent
            )
        }
    }

    /**
     * Downloads run on the calling thread through loadBitmap, which blocks until each download
     * ends or fails and yields null on failure. The big image is fetched only when its URL is
     * non-empty.
     */
    fun showPromotion(model: PromotionModel) {
        // Download thumbnail used as the large icon
        val thumbnailBitmap = loadBitmap(model.thumbnail)

        if (model.image.isNullOrEmpty()) {
            showPromotionNotification(model, null, thumbnailBitmap)
        } else {
            // Download big image for notification
            val imageBitmap = loadBitmap(model.image)
            showPromotionNotification(model, imageBitmap, thumbnailBitmap)
        }
    }

    /**
     * Create and display a promotion notification.
     *
     * @param model promotion data from the server
     * @param bitmap big image shown in the notification body
     * @param thumbnail image used as the large icon
     */
    fun showPromotionNotification(model: PromotionModel, bitmap: Bitmap?, thumbnail: Bitmap?) {
        // Promotions use their own channel, created below on Android O and above.
        val CHANNEL_ID = "channel_03"
        val context = getContext2()
        // toInt keeps the low 32 bits of the time, so the id can be negative. Two promotions in
        // the same millisecond share an id, and the later one replaces the earlier.
        val notificationId = System.currentTimeMillis().toInt()
        val message = model.body
        val title = model.title
        val deeplink = model.deeplink
        val intent = if (!deeplink.isNullOrEmpty()) {
            DeepLinkUtils.resolveDeepLink(deeplink, context)
        } else null
        // Without a deeplink, or one that does not resolve, nothing is shown and no sound plays.
        if (intent == null) return

        // Add campaignId if exists
        if (!model.campaignId.isNullOrEmpty()) {
            intent.putExtra("campaignId", model.campaignId)
        }
        intent.putExtra("is_from_notification", true)
        // PendingIntent
        val contentIntent = PendingIntent.getActivity(
            context,
            Random.nextInt(),
            intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Sound by name, fallback default
        val ringtone = when (model.sound) {
            "noti_1"   -> Uri.parse("android.resource://" + context.packageName + "/raw/sound_1")
            "noti_2"   -> Uri.parse("android.resource://" + context.packageName + "/raw/sound_2")
            "noti_3"   -> Uri.parse("android.resource://" + context.packageName + "/raw/sound_3")
            "noti_4"   -> Uri.parse("android.resource://" + context.packageName + "/raw/sound_4")
            "noti_5"   -> Uri.parse("android.resource://" + context.packageName + "/raw/sound_5")
            "silence"   -> null
            else -> RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        }
        // play sound
        try {
            // The sound is played here by hand. The channel is created with no sound and the
            // builder uses defaults 2 (vibrate only), so the notification adds no second sound.
            // "silence" yields null, and any exception from getting or playing the ringtone is
            // swallowed.
            val ring = RingtoneManager.getRingtone(context.applicationContext, ringtone)
            ring.play()
        } catch (e: Throwable) {
            //do nothing
        }
        // create NotificationChannel for Android O and above
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance =  NotificationManager.IMPORTANCE_HIGH
            // IMPORTANCE_HIGH lets the promotion appear as a heads-up where the system allows it.
            val channel = NotificationChannel(CHANNEL_ID, "Notification", importance)
            channel.description = "Rider notification"
            channel.setSound(null, null)
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager!!.createNotificationChannel(channel)
        }
        // normal style (large picture)
        val body = NotificationCompat.BigPictureStyle()
        // largeIcon is the big image, not the thumbnail. When the big image is absent, no style
        // branch below runs and the thumbnail goes unused.
        val largeIcon = bitmap
        body.bigPicture(largeIcon)

        // Expand style (fallback to large picture)
        val expand = NotificationCompat.BigPictureStyle()
        expand.bigPicture(largeIcon)
        // Hides the large icon in the expanded picture view while the collapsed view keeps it.
        expand.bigLargeIcon(null)

        // big text style
        val bigTextStyle = NotificationCompat.BigTextStyle()
            .setBigContentTitle(title)
            .bigText(message)

        // Notification builder
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setTicker(title)
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_notify)
            .setPriority(1)
            .setAutoCancel(true)
            .setDefaults(2)
            .setLargeIcon(largeIcon)
            .setContentIntent(contentIntent)
            .setStyle(bigTextStyle)

        // Example: imageMode "LARGE" is lowercased to "large", which drops the icon and shows only
        // the picture. "small" keeps the text style with the thumbnail, or the big image when
        // there is no thumbnail, as the icon. null or any other value shows the picture with the
        // icon hidden when expanded.
        if (largeIcon != null) {
            // set style
            when (model.imageMode?.lowercase(Locale.US)) {
                "small" -> {
                    // small image
                    notification.setLargeIcon(thumbnail ?: largeIcon)
                }
                "large" -> {
                    // large image
                    notification.setLargeIcon(null)
                    notification.setStyle(body)
                }
                else -> {
                    notification.setLargeIcon(thumbnail ?: largeIcon)
                    notification.setStyle(expand)
                }
            }
        }
        // Show notification
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify("direct_tag", notificationId, notification.build())
    }

    /**
     * The deeplink carries the wallet type as a query parameter. The notification id comes from
     * the current time, so each balance update posts a new notification instead of replacing the
     * last.
     */
    fun notifyWalletBalance(context: Context, response: WalletResponse) {
        // Create deeplink with wallet type
        val uriTag = "wezfleet_d".replace("_", "") + "://" +
                "wallet?type=" + response.walletType
        
        // Format balance message
        val message = context.getString(
            R.string.update_wallet_balance, 
            CurrencyFormatter.format(response.currencyISO, response.amount)
        )
        
        // Resolve deeplink to intent
        val deeplinkIntent = DeepLinkUtils.resolveDeepLink(uriTag, context)
        
        // Post notification
        postNotificationWithImage(
            System.currentTimeMillis().toInt(),
            message,
            deeplinkIntent ?: Intent() // empty intent if deeplink fails
        )
    }

    /**
     * Forwards the event to the bus unchanged.
     */
    fun publishEvent(event: BookingEvent) {
        bus.post(event)
    }

    /**
     * Notify main activity or launcher based on app state
     *
     * @param context: context
     * @param message: notification message
     * @param event: launcher event
     */
    fun notifyMainOrLauncher(context: Context, message: String, event: LauncherEvent) {
        // The event is posted first, whatever the app state.
        bus.post(event)
        // Reads foreground state from the given context, not from lifecycleTracker.
        val intent = if (!PermissionUtils.isForeground(context)) {
            // Background - open the launcher
            Intent(context, LauncherActivity::class.java)
        } else {
            // Foreground - direct to main activity
            Intent(context, MainActivity::class.java)
        }
        intent.apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // The id comes from the time, so repeated calls stack rather than replace.
        postNotificationWithImage(System.currentTimeMillis().toInt(), message, intent)
    }
    fun publishRefresh() {
        bus.post(ReloadEvent())
    }

    /**
     * Opens the call screen at once and also posts a persistent notification with the same intent.
     * clearGenericNotification removes it by the same fixed id.
     */
    fun notifyIncomingCall(msg: String, contactViaDid: String?, remoteContact: String?) {
        val context = getContext2()
        val intent = CallActivity.getIntent(
            context,
            Call.State.IncomingReceived,
            contactViaDid,
            remoteContact
        )
        context.startActivity(intent)
        postGenericNotification(msg, intent, context)
    }

    /**
     * Builds a queue confirmation with No (code 0), Yes (code 1), and a body tap (code 2). All
     * three intents reach the same screen and differ only in extras. Each gets its own random
     * request code, so FLAG_CANCEL_CURRENT cannot cancel a sibling.
     */
    fun notifyQueueConfirm(enterQueue: EnterQueue, message: String) {
        val context = getContext2()

        // Add queue cancel action
        val qcActionNo = EnterQueueEvent(enterQueue, 0)
        val deleteQueueIntent = enterQueueIntent(getContext2(), qcActionNo)
        val deleteQueuePendingIntent = PendingIntent.getActivity(context, Random.nextInt(), deleteQueueIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // Add queue confirm action
        val qaAction = EnterQueueEvent(enterQueue, 1)
        val queueIntent = enterQueueIntent(getContext2(), qaAction)
        val queuePendingIntent = PendingIntent.getActivity(context, Random.nextInt(), queueIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // add default action
        val qaActionContinue = EnterQueueEvent(enterQueue, 2)
        val continueQueueIntent = enterQueueIntent(getContext2(), qaActionContinue)
        val continueQueuePendingIntent = PendingIntent.getActivity(context, Random.nextInt(), continueQueueIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // ringtone
        val ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // style
        val name  = context.getString(R.string.app_name)  // application name
        val bigTextStyle = NotificationCompat.BigTextStyle()
            .setBigContentTitle(name)
            .bigText(message)

        // message
        val builder = NotificationCompat.Builder(context, "8959869")
            .setTicker(message)
            .setContentTitle(name)
            .setContentText(message)
            .setVisibility(1)
            .setSmallIcon(R.drawable.ic_notify)
            .setPriority(4)
            .setAutoCancel(true)
            .setSound(ringtone)
            .setDefaults(Notification.DEFAULT_ALL)
            .setStyle(bigTextStyle)
            .addAction(
                android.R.color.transparent,
                context.getString(R.string.no),
                deleteQueuePendingIntent
            )
            .addAction(
                android.R.color.transparent,
                context.getString(R.string.yes),
                queuePendingIntent
            )
            .setContentIntent(continueQueuePendingIntent)

        // notify
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Keyed by the queue's hash, so another confirmation for an equal queue replaces this one.
        notificationManager.notify("direct_tag", enterQueue.hashCode(), builder.build())
    }

    /**
     * One button sends QueueAction(1) and a tap on the body sends QueueAction(0), both to the main
     * screen. The separate request codes keep these two PendingIntents distinct.
     */
    fun notifyQueueContinue(message: String, event: QueueUpdateEvent) {
        val context = getContext2()
        // Add queue continue action
        val qcActionNo = QueueAction(1)
        val deleteQueueIntent = Intent(getContext2(), MainActivity::class.java).putExtra("QueueAction", qcActionNo)
        val deleteQueuePendingIntent =
            PendingIntent.getActivity(context, Random.nextInt(), deleteQueueIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // add default action
        val qaActionContinue = QueueAction(0)
        val continueQueueIntent = Intent(getContext2(), MainActivity::class.java).putExtra("QueueAction", qaActionContinue)
        val continueQueuePendingIntent =
            PendingIntent.getActivity(context, Random.nextInt(), continueQueueIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // ringtone
        val ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // style
        val name = context.getString(R.string.app_name)  // application name
        val bigTextStyle = NotificationCompat.BigTextStyle()
            .setBigContentTitle(name)
            .bigText(message)

        // message
        val builder = NotificationCompat.Builder(context, "8959869")
            .setTicker(message)
            .setContentTitle(name)
            .setContentText(message)
            .setVisibility(1)
            .setSmallIcon(R.drawable.ic_notify)
            .setPriority(4)
            .setAutoCancel(true)
            .setSound(ringtone)
            .setDefaults(Notification.DEFAULT_ALL)
            .setStyle(bigTextStyle)
            .addAction(
                android.R.color.transparent,
                context.getString(R.string.txt_continue),
                deleteQueuePendingIntent
            )
            .setContentIntent(continueQueuePendingIntent)


        // notify
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Keyed by the event's hash rather than a fixed id.
        notificationManager.notify("direct_tag", event.hashCode(), builder.build())
    }

    /**
     * Both tap and full-screen launch use the same intent. setOngoing keeps the notification from
     * being swiped away; it goes on a tap, through auto-cancel, or through
     * clearGenericNotification.
     */
    fun postGenericNotification(msg: String, intent: Intent, context: Context) {
        // create intent
        val contentIntent = PendingIntent.getActivity(context, Random.nextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // create sound
        val ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)


        val name = context.getString(R.string.app_name)  // application name

        // style
        val bigTextStyle = NotificationCompat.BigTextStyle()
            .setBigContentTitle(name)
            .bigText(msg)

        val builder = NotificationCompat.Builder(context, "8959869")
            .setTicker(msg)
            .setContentTitle(name)
            .setContentText(msg)
            .setVisibility(1)
            .setSmallIcon(R.drawable.ic_notify)
            .setPriority(4)
            .setAutoCancel(true)
            .setOngoing(true)
            .setSound(ringtone)
            .setDefaults(Notification.DEFAULT_ALL)
            .setStyle(bigTextStyle)
            .setContentIntent(contentIntent)
            .setFullScreenIntent(contentIntent, true)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id is shared with clearGenericNotification, so each new call replaces the
        // previous generic notification.
        notificationManager.notify("direct_tag", -1961529314, builder.build())
    }

    /**
     * The queue is marked inactive in the store before listeners hear about it. showToast tells
     * them whether the app was in the foreground. In the background a notification opens the main
     * screen with the kick-out intent.
     */
    fun notifyKickedOutOfQueue(model: KickoutEvent, dbSource: PersistentStore) {
        val context = getContext2()
        dbSource.setQueueActive(false)

        val message = context.getString(R.string.kick_out_queue)
        val isForeground = PermissionUtils.isForeground(context)
        model.showToast = isForeground
        bus.post(model)

        if (isForeground) {
            // Already on the main screen, the bus post alone reaches it and no new start is made.
            if (context !is MainActivity) {
                val intent = Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                context.startActivity(intent)
            }
        } else {
            val intent = MainActivity.createKickoutIntent(context, model)
            postNotificationWithImage(model.hashCode(), message, intent)
        }
    }

    /**
     * The bus gets a generic action event rather than the model. The screen is opened with a new,
     * empty balance object, and the notification is keyed by the model id's hash.
     */
    fun notifyCreditWallet(model: CreditWalletEvent, message: String) {
        bus.post(ActionEvent(true, "notify"))
        val context = getContext2()
        val intent = Intent(context, CreditWalletActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("CreditWalletBalance", CreditWalletBalance())
        }
        postNotificationWithImage(model.id.hashCode(), message, intent)
    }

    /**
     * Writes both store values before SwitchStateEvent, so listeners read the new values.
     */
    fun resetDispatchState(dbSource: PersistentStore) {
        dbSource.setMode(true, 0)
        dbSource.setCount(1)
        bus.post(SwitchStateEvent())
    }

    /**
     * Fills one offer layout. It is called once each for the collapsed, heads-up and expanded
     * layouts with the same data and the same accept and reject intents, so every view of the
     * offer acts alike.
     */
    private fun bindNotificationViews(
        book: Booking,
        views: RemoteViews,
        isSupportVehicle: Boolean,
        isEta: Boolean,
        fare: Double?,
        context: Context,
        dbSource: PersistentStore,
        acceptIntent: PendingIntent,
        rejectIntent: PendingIntent
    ) {
        // A missing etaFare counts as 0 for both amounts.
        val addOnPrice = book.etaFare?.addOnPrice ?: 0.0
        val rushHourFee = book.etaFare?.rushHourFee ?: 0.0

        // Example: addOnPrice 0 and rushHourFee 2.0 still add the add-on icon next to the fare.
        if (addOnPrice > 0 || rushHourFee > 0) {
            views.setTextViewCompoundDrawablesRelative(R.id.tvFare, R.drawable.ic_add_on_price, 0, 0, 0)
        }
        views.setTextViewCompoundDrawablesRelative(R.id.tvPickUp, R.drawable.ic_pick, 0, 0, 0)
        views.setTextViewCompoundDrawablesRelative(R.id.tvLogo, R.drawable.ic_notify, 0, 0, 0)

        // && binds tighter than ||, so the fare shows when it is non-null and either the vehicle
        // type is enabled without hidden ETA, or the booking is a delivery. Example: a disabled
        // vehicle type on a delivery with fare 12.5 still shows it. INVISIBLE keeps the fare's
        // space in the layout.
        if (fare != null && (isSupportVehicle && !isEta || book.isDelivery)) {
            views.setTextViewText(R.id.tvFare, CurrencyFormatter.format(book.currencyISO, fare))
        } else {
            views.setViewVisibility(R.id.tvFare, View.INVISIBLE)
        }

        views.setTextViewText(R.id.tvPickUp, book.pickup?.address)

        // Reservations show the pickup date and time in the distance slot instead of "now" with
        // distance and ETA.
        if (book.isReservation) {
            views.setTextViewText(
                R.id.tvDistance,
                book.getPickUpDateTime(context,  dbSource.is24HourFormat())
            )
        } else {
            val distance = DialogBuilderFactory.formatDistance(
                context,
                book.distance,
                dbSource.distanceUnit
            )
            // estimate is divided by 60 and truncated: 610 gives 10.
            val eta = DurationFormatter.formatDuration(
                (book.estimate / 60).toInt(),
                context
            )
            val text = String.format(
                Locale.getDefault(),
                "%s \u2022 %s",
                context.getString(R.string.now),
                context.getString(
                    R.string.x_away_you,
                    distance,
                    eta
                )
            )
            views.setTextViewText(R.id.tvDistance, text)
        }

        // The same two PendingIntents serve all three layouts, so a tap in any view acts the same.
        views.setOnClickPendingIntent(R.id.tvAccept, acceptIntent)
        views.setOnClickPendingIntent(R.id.tvDeny, rejectIntent)
    }
    /**
     * Resetting the flag lets the next background connection error post again.
     */
    fun clearConnectionErrorNotification() {
        connectionErrorShown = false
        val context = getContext2()
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel("direct_tag", 7568)
    }

    fun clearGenericNotification() {
        val context = getContext2()
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel("direct_tag", -1961529314)
    }

    /**
     * The fixed id means a new missed call replaces the previous notice rather than stacking.
     */
    fun notifyMissedCall() {
        val context = getContext2()
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val text = context.getString(R.string.voip_missed_call)
        postNotificationWithImage(3045982, text, intent)
    }

    /**
     * Returns null on any failure, including a null or malformed URL, a network error, or data
     * that BitmapFactory cannot decode. It blocks the calling thread while downloading.
     */
    private fun loadBitmap(url: String?): Bitmap? {
        try {
            val myFileURL = URL(url)
            val connection = myFileURL.openConnection() as HttpURLConnection
            try {
                connection.doInput = true
                connection.connect()
                val inputStream = connection.inputStream
                // use closes the stream, and the finally block disconnects even when decoding
                // throws.
                return inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        } catch (e: Throwable) {
            // ignore error
        }
        return null
    }

    /**
     * Prefers the active context reported by the application, which can be the foreground
     * activity, and falls back to the injected context. Callers rely on this for their "context is
     * SomeActivity" checks.
     */
    private fun getContext2(): Context {
        val c = context
        if (c is BaseApplication) {
            c.getActiveContext()?.let {
                return@getContext2 it
            }
        }
        return context
    }

    /**
     * In the background it shows the group offer notification and starts its timer. In the
     * foreground, or when the store's status is 1, it opens the group screen through the injected
     * context. The context parameter reaches only the notification path.
     */
    fun notifyDispatchGroup(context: Context,
                            dbSource: PersistentStore,
                            book: Booking,
                            isFCM: Boolean) {
        if (!lifecycleTracker.isForeground()) {
            showDispatchGroupNotification(context, dbSource, book, isFCM)

            // log new job notification
            try {
                val rqJobLog = JSONObject().apply {
                    put("message", "book showing notification")
                    put("fcm", isFCM)
                    put("bookId", book.bookId)
                }
                AppLogger.logEvent("NotificationService", "newJob", rqJobLog)
            } catch (e: Throwable) {
                // do nothing
            }
        }
        if (lifecycleTracker.isForeground() || dbSource.getStatus() == 1) {
            // The update event is attached only for non-marketplace bookings.
            val intent = DispatchGroupActivity.createIntent(this.context, book.bookId).apply {
                if (!book.marketplace) {
                    putExtra("event", BookUpdateEvent(book))
                }
            }
            this.context.startActivity(intent)
        }
    }

    fun isAppInForeground(): Boolean {
        return lifecycleTracker.isForeground()
    }

    /**
     * Show or cancel the location advice notification
     *
     * @param status: 1 cancels the notification, any other value shows it once
     */
    fun notifyLocationAdvice(status: Int) {
        // Status 1 clears the flag and cancels the notice. Any other status posts it once, keeping
        // the flag set until a cancel.
        val context = getContext2()
        if (status == 1) {
            // Cancel the advice notification
            locationAdviceShown = false
            val notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            notificationManager.cancel("direct_tag", 98689)
        } else {
            // Check if notification already exists
            if (locationAdviceShown) return

            locationAdviceShown = true
            val message = context.getString(R.string.update_setting_location)

            // Intent
            val intent = Intent(context, LocationAdviceActivity::class.java).apply {
                // Only NEW_TASK is set here, so the advice screen does not clear screens above an
                // existing instance.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            val contentIntent = PendingIntent.getActivity(
                getContext2(),
                Random.nextInt(),
                intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val bigTextStyle = NotificationCompat.BigTextStyle()
                .setBigContentTitle(getContext2().getString(R.string.app_name))
                .bigText(message)

            // Priority 2 is PRIORITY_MAX.
            val builder = NotificationCompat.Builder(getContext2(), "8959869")
                .setTicker(message)
                .setContentTitle(getContext2().getString(R.string.app_name))
                .setContentText(message)
                .setVisibility(1)
                .setSmallIcon(R.drawable.ic_notify)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSound(ringtone)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(2)
                .setStyle(bigTextStyle)
                .setContentIntent(contentIntent)

            val notificationManager = getContext2().getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            // Same tag and id as the cancel above; they must stay paired.
            notificationManager.notify("direct_tag", 98689, builder.build())
        }
    }




    /**
     * Marketplace and reservation bookings only go out as a bus event. Other bookings first
     * dismiss any earlier screen for the id. They then go through notifyDispatchGroup, unless a
     * dispatch or marketplace detail screen is already active.
     */
    fun handleNewBook(dbSource: PersistentStore, response: Booking, isFCM: Boolean) {
        if (response.marketplace || response.isReservation) {
            bus.post(MarketplaceBookEvent(response))
        } else {
            val bookId = response.bookId
            // A null bookId throws here, before anything is shown.
            bus.post(BookDismissEvent(bookId!!))
            val context = getContext2()
            val isDispatching = (context is DispatchActivity || context is MarketPlaceDetailActivity)
            if (!isDispatching) {
                notifyDispatchGroup(context, dbSource, response, isFCM)
            }
        }
    }
    /**
     * Display notification for new job request
     *
     * @param context: context
     * @param manager: notification manager
     * @param dbSource: persistent store
     */
    private fun showNewJobNotification(
        context: Context,
        book: Booking,
        manager: NotificationManager,
        dbSource: PersistentStore,
        isFCM: Boolean
    ) {
        // Fare choice goes in this order: gross earning, then the founder-fund fare, then the
        // total without promo when the store asks for it, else the plain fare. Example: with no
        // gross earning and isFounderFund true, book.fare is used even when the store prefers the
        // total without promo.
        val isSupportVehicle = dbSource.isVehicleTypeEnabled(book.vehicleType)

        // check fare show gross Earning
        val fare: Double? = when {
            book.isShowGrossEarning() -> book.grossEarning
            book.isFounderFund -> book.fare
            dbSource.shouldShowTotalWithoutPromo() -> book.totalWithoutPromo
            else -> book.fare
        }
        val isEta = book.isHideEta
        val rand = Random

        // pending intent open dispatch
        val pendingIntent = PendingIntent.getActivity(
            context,
            rand.nextInt(),
            DispatchActivity.createIntent(context, book.bookId)
                .putExtra("is_from_notification", !isFCM)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // pending intent accept
        val acceptIntent = PendingIntent.getActivity(
            context,
            rand.nextInt(),
            DispatchActivity.createIntent(context, book.bookId)
                .putExtra("accept", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // pending intent decline
        val rejectIntent = PendingIntent.getService(
            context,
            rand.nextInt(),
            Intent(context, QUpService::class.java)
                .putExtra("bookId", book.bookId)
                .putExtra("deny", true)
                .putExtra("dispatch", true)
                .putExtra("is_from_notification", !isFCM)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val packageName = context.packageName
        val views = RemoteViews(
            packageName,
            R.layout.new_job_notification
        )

        val headUpViews = RemoteViews(
            packageName,
            R.layout.new_job_notification_head_up
        )

        val expandedViews = RemoteViews(
            packageName,
            R.layout.new_job_notification_expanded
        )

        bindNotificationViews(
            book, views, isSupportVehicle, isEta, fare, context, dbSource, acceptIntent, rejectIntent
        )

        bindNotificationViews(
            book,
            headUpViews,
            isSupportVehicle,
            isEta,
            fare,
            context,
            dbSource,
            acceptIntent,
            rejectIntent
        )

        bindNotificationViews(
            book,
            expandedViews,
            isSupportVehicle,
            isEta,
            fare,
            context,
            dbSource,
            acceptIntent,
            rejectIntent
        )

        // handle notification
        QUpService.createNotificationChannel(context, "channel_07")
        // setTimeoutAfter uses the same offerInterval as the onNewBook timer, so the system
        // removes the notification when the offer expires. Defaults 2 means vibration only, and
        // setOngoing stops it being swiped away. A null offerInterval throws here.
        val builder = NotificationCompat.Builder(context, "channel_07")
            .setSmallIcon(R.drawable.ic_notify)
            .setCustomHeadsUpContentView(headUpViews)
            .setCustomContentView(views)
            .setCustomBigContentView(expandedViews)
            .setAutoCancel(true)
            .setOngoing(true)
            .setTimeoutAfter(book.offerInterval!!.toLong())
            .setContentIntent(pendingIntent)
            .setVisibility(1)
            .setGroup("rqJob")
            .setPriority(4)
            .setDefaults(2)
            .setWhen(System.currentTimeMillis())

        // Fixed id: a new direct offer replaces the previous one, and dismissExpiredOffer cancels
        // this exact id.
        manager.notify("direct_tag", 108722430,
            builder.build()
        )
    }

    private fun showDispatchGroupNotification(context: Context,
                                              dbSource: PersistentStore,
                                              book: Booking,
                                              isFCM: Boolean) {
        val isSupportVehicle = dbSource.isVehicleTypeEnabled(book.vehicleType)

        // check fare show gross Earning
        val fare = when {
            book.isShowGrossEarning() -> book.grossEarning
            book.isFounderFund -> book.fare
            dbSource.shouldShowTotalWithoutPromo() -> book.totalWithoutPromo
            else -> book.fare
        }
        val isEta = book.isHideEta
        val packageName = context.packageName
        val views = RemoteViews(
            packageName,
            R.layout.new_job_notification
        )

        val headUpViews = RemoteViews(
            packageName,
            R.layout.new_job_notification_head_up
        )

        val expandedViews = RemoteViews(
            packageName,
            R.layout.new_job_notification_expanded
        )

        val rand = Random
        // Each request code is randomBase plus another random Int; overflow wraps. This gives the
        // three PendingIntents separate codes even though they target the same screens.
        val randomBase = rand.nextInt()
        val acceptIntent = PendingIntent.getActivity(
            context,
            randomBase + rand.nextInt(),
            DispatchGroupActivity.createIntent(context, book.bookId)
                .putExtra("is_from_notification", !isFCM)
                .putExtra("accept", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Unlike the direct offer's reject intent, this one carries no "dispatch" extra.
        val rejectIntent = PendingIntent.getService(
            context,
            randomBase + rand.nextInt(),
            Intent(context, QUpService::class.java)
                .putExtra("bookId", book.bookId)
                .putExtra("deny", true)
                .putExtra("is_from_notification", !isFCM)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        bindNotificationViews(
            book,
            views,
            isSupportVehicle,
            isEta,
            fare,
            context,
            dbSource,
            acceptIntent,
            rejectIntent
        )

        bindNotificationViews(
            book,
            headUpViews,
            isSupportVehicle,
            isEta,
            fare,
            context,
            dbSource,
            acceptIntent,
            rejectIntent
        )

        bindNotificationViews(
            book,
            expandedViews,
            isSupportVehicle,
            isEta,
            fare,
            context,
            dbSource,
            acceptIntent,
            rejectIntent
        )
        // open dispatch group on click
        val contentIntent = PendingIntent.getActivity(
            context,
            randomBase + rand.nextInt(),
            DispatchGroupActivity.createIntent(context, book.bookId)
                .putExtra("is_from_notification", !isFCM)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        QUpService.createNotificationChannel(context, "channel_07")
        val builder = NotificationCompat.Builder(context, "channel_07")
            .setSmallIcon(R.drawable.ic_notify)
            .setCustomHeadsUpContentView(headUpViews)
            .setCustomContentView(views)
            .setCustomBigContentView(expandedViews)
            .setAutoCancel(true)
            .setOngoing(true)
            .setTimeoutAfter(book.offerInterval!!.toLong())
            .setContentIntent(contentIntent)
            .setGroup("dispatch_group")
            .setVisibility(1)
            .setPriority(4)
            .setDefaults(2)
            .setWhen(System.currentTimeMillis())
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Keyed by the booking hash, so several group offers can show at once; dismissOfferTimeout
        // cancels by the same value.
        manager.notify("direct_tag", book.hashCode(), builder.build())

        //set ringtone
        RingtoneStore.prepare(context)
        RingtoneStore.setDriverId(context, dbSource.getDriverInfo()?.userId)
        // A null bookId throws here after the notification is already posted.
        val bookId = book.bookId!!
        // Example: the same offer arrives twice, 5 s apart, with a 20000 ms interval. The first
        // timer is disposed, so the offer expires 20 s after the second arrival, not the first.
        val previousTimer = offerTimers[bookId]
        if (previousTimer != null && !previousTimer.isDisposed) {
            previousTimer.dispose()
        }
        // reset dispose timer
        trackBookId(bookId)
        // The id is tracked before the timer starts, so dismissOfferTimeout always has an entry to
        // remove and clearBookStateIfEmpty sees it as waiting.
        offerTimers[bookId] = Observable.timer(
            book.offerInterval!!.toLong(),
            TimeUnit.MILLISECONDS
        )
            .subscribeOn(Schedulers.computation())
            .subscribe(
                { tick: Long? ->
                    dismissOfferTimeout(dbSource, bookId, manager, book, tick)
                },
                { error: Throwable -> ignoreDispatchTimerError(error) }
            )
    }


    /**
     * Offers two actions: Call opens the dialer with the given number, and Continue reuses the
     * content intent that opens the main screen with the update event.
     */
    fun notifyCallOrContinue(book: Booking, phone: String?) {
        val event = BookUpdateEvent(book)
        bus.post(event)
        val context = getContext2()
        // continue
        val notifyIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("event", event)
        }
        val contentIntent = PendingIntent.getActivity(context, Random.nextInt(), notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // dial
        val call = "tel: $phone"
        val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse(call))
        val call_pi = PendingIntent.getActivity(context, Random.nextInt(), callIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // style
        val message = book.msg

        // sound
        val ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val bigTextStyle = NotificationCompat.BigTextStyle()
            .setBigContentTitle(context.getString(R.string.app_name))
            .bigText(message)


        val notificationBuilder = NotificationCompat.Builder(context, "8959869")
            .setTicker(message)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(message)
            .setVisibility(1)
            .setSmallIcon(R.drawable.ic_notify)
            .setAutoCancel(true)
            .setSound(ringtone)
            .setDefaults(Notification.DEFAULT_ALL)
            .setPriority(1)
            .setStyle(bigTextStyle)
            .addAction(
                android.R.color.transparent,
                context.getString(R.string.call),
                call_pi
            )
            .addAction(
                android.R.color.transparent,
                context.getString(R.string.continue_ride),
                contentIntent
            )
            .setContentIntent(contentIntent)


        // display notification
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Keyed by the booking hash, so a newer update for the same booking replaces it.
        notificationManager.notify("direct_tag", book.hashCode(), notificationBuilder.build())
    }

    /**
     * In the foreground the model goes to the bus and the main screen is brought up. In the
     * background nothing is posted to the bus; the Yes/No confirmation notification is shown
     * instead.
     */
    fun notifyJoinQueue(model: EnterQueue) {
        val context = getContext2()
        val message = context.getString(R.string.confirm_join_queue, model.name)
        val isForeground = PermissionUtils.isForeground(context)
        if (isForeground) {
            bus.post(model)
            if (context !is MainActivity) {
                val intent = Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                context.startActivity(intent)
            }
        } else {
            notifyQueueConfirm(model, message)
        }
    }

    /**
     * returnCode and the queue info are written before listeners are told, so they read the joined
     * state from the store. The store marks the queue active with the queue id and position.
     */
    fun notifyForceJoinQueue(model: ForceEnterEvent, dbSource: PersistentStore) {
        val context = getContext2()
        model.returnCode = 1
        dbSource.setQueueInfo(model.queueInfo)
        dbSource.setQueue(true, model.queueInfo?.queueId, model.position)

        val message = context.getString(R.string.force_join_queue, model.queueInfo?.name)
        val isForeground = PermissionUtils.isForeground(context)
        model.showToast = isForeground
        bus.post(model)
        if (isForeground) {
            if (context !is MainActivity) {
                val intent = Intent(context, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                context.startActivity(intent)
            }
        } else {
            val intent = MainActivity.createForceEnterIntent(context, model)
            postNotificationWithImage(model.hashCode(), message, intent)
        }
    }

    /**
     * Posts the inbox item and the deleted count, then a notification that opens its detail, with
     * an optional image as the large picture.
     */
    fun notifyNotificationDetail(notification: Notification2, title: String, count: Int, imageUrl: String?) {
        bus.post(NewInboxEvent(notification))
        bus.post(DeletedCountEvent(count))
        val intent = Intent(getContext2(), NotificationDetailActivity::class.java).apply {
            putExtra("new_notification", notification)
        }
        postNotificationWithImage(notification.id.hashCode(), title, intent, imageUrl)
    }

    /**
     * Shared helper for most notifications here. It blocks while imageUrl downloads; a null URL
     * just gives no image. It also marks the caller's own intent with is_from_notification before
     * wrapping it.
     */
    fun postNotificationWithImage(id: Int, message: String?, mIntent: Intent, imageUrl: String? = null) {
        val largeIcon = loadBitmap(imageUrl)
        mIntent.putExtra("is_from_notification", true)
        val context = getContext2()
        val contentIntent = PendingIntent.getActivity(context, Random.nextInt(), mIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val miUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val name = context.getString(R.string.app_name)
        val bigTextStyle = NotificationCompat.BigTextStyle()
            .setBigContentTitle(name)
            .bigText(message)

        val newJobBuilder = NotificationCompat.Builder(context, "8959869")
            .setTicker(message)
            .setContentTitle(name)
            .setContentText(message)
            .setVisibility(1)
            .setSmallIcon(R.drawable.ic_notify)
            .setPriority(4)
            .setAutoCancel(true)
            .setSound(miUri)
            .setDefaults(Notification.DEFAULT_ALL)
            .setStyle(bigTextStyle)
            .setContentIntent(contentIntent)

        // With an image, the big-picture style replaces the big-text style and the icon is hidden
        // when expanded. Without one, the text style stays.
        if (largeIcon != null) {
            val expand = NotificationCompat.BigPictureStyle()
            expand.bigPicture(largeIcon)
            expand.bigLargeIcon(null)
            newJobBuilder.setLargeIcon(largeIcon)
            newJobBuilder.setStyle(expand)
        }

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify("direct_tag", id, newJobBuilder.build())
    }

    /**
     * cancel takes priority over isFCM. A cancelled trip gets an intent without a target; an FCM
     * trip opens schedule detail. Otherwise ShowMainEvent is posted and the main screen is opened.
     */
    fun notifyScheduledTrip(msg: String, trip: IntercityTrip, isFCM: Boolean, cancel: Boolean) {
        bus.post(TripsSyncEvent())
        val context = getContext2()
        val intent = if (cancel) {
            Intent()
        } else if (isFCM) { // open detail
            ScheduleDetailActivity.createIntent(context, trip.tripId ?: "", 1)
        } else { // open home
            bus.post(ShowMainEvent())
            Intent(context, MainActivity::class.java)
        }
        // The flags are set on whichever intent was chosen, including the one without a target.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        postNotificationWithImage(trip.hashCode(), msg, intent)
    }
}
