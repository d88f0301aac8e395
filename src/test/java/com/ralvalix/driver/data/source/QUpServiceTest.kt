/*
 * Exercises QUpService under Robolectric. setUp signs in, grants fine location, enables GPS and
 * builds MainActivity, which starts the service. It then builds the service from the captured
 * start Intent and backgrounds the activity. Tests drive the server with offers, chats and
 * locations, or call the service's notifier directly. They wait with settle, which idles the main
 * looper and then sleeps, up to 300 rounds of 100 ms, so work that is not on the main looper gets
 * time to finish.
 */
package com.ralvalix.driver.data.source

import android.Manifest
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.messages.MessagesActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import unnamed.BookNotifier
import unnamed.SqlPersistentStore
import com.ralvalix.driver.SignedInDriver

@RunWith(RobolectricTestRunner::class)
class QUpServiceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each access opens a new SqlPersistentStore on the application context.
     */
    private val store get() = SqlPersistentStore(context)
    /**
     * Re-fetched on each use, so every check sees the current shadow NotificationManager.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))
    private val app = SignedInDriver()
    private val server get() = app.server
    /**
     * Assigned in setUp and destroyed in tearDown.
     */
    private lateinit var service: ServiceController<QUpService>
    private val locations get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** Signed in as the app does it (the socket logged in), then a screen that starts the service as the app does. */
    @Before
    fun setUp() {
        val home = app.signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val wallet = Robolectric.buildActivity(MainActivity::class.java, home).setup()
        // Consumes the start request MainActivity made, and the next line asserts that it targets
        // QUpService.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(QUpService::class.java.name, started.component!!.className)
        // Started with flags 0 and startId 1, just as the platform would deliver the captured
        // Intent.
        service = Robolectric.buildService(QUpService::class.java, started).create().startCommand(0, 1)
        // the driver leaves the app: offers now come as notifications
        wallet.pause().stop()
    }

    @After
    fun tearDown() {
        service.destroy()
        app.stop()
    }

    private fun settle(done: () -> Boolean) {
        // Gives up silently after about 30 seconds, so the assertion that follows reports the
        // failure.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(100)
        }
    }

    private fun offer(bookId: String, interval: Int) {
        // requestId is derived from bookId, for example "r-b2", so the decline test can check that
        // both reach the server.
        server.offerBooking("driver", mutableMapOf<String, Any>("bookId" to bookId, "status" to "offered",
            "offerInterval" to interval.toString(), "requestId" to "r-$bookId"))
    }

    /**
     * The offer notification is looked up by a fixed tag and id, and is null once cancelled.
     */
    private fun offerShown() = notifications.getNotification("direct_tag", 108722430)

    @Test
    fun theDriversLocationReachesTheServer() {
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 10.5; longitude = 106.7; accuracy = 5f; time = System.currentTimeMillis()
        })
        settle { server.locations().isNotEmpty() }
        // The server stores geo as a list with latitude first.
        assertEquals(listOf(10.5, 106.7), server.locations()[0]["geo"])
    }

    @Test
    fun anOfferPushedInTheBackgroundIsNotifiedOpensTheOfferAndIsDeclinedOnTheServer() {
        // An interval of 60000 keeps the offer alive through the test, unlike the 300 in the
        // expiry test.
        offer("b2", 60000)
        settle { offerShown() != null }
        val open = shadowOf(offerShown()!!.contentIntent).savedIntent
        assertEquals("com.ralvalix.driver.ui.dipatching.DispatchActivity", open.component!!.className)
        assertEquals("b2", open.getStringExtra("bookId"))
        // the notification's decline, as its button sends it
        Robolectric.buildService(QUpService::class.java, Intent(context, QUpService::class.java)
            .putExtra("bookId", "b2").putExtra("deny", true).putExtra("dispatch", true)).create().startCommand(0, 3)
        // The decline reaches the server asynchronously, so the test waits before reading
        // server.denied().
        settle { server.denied().isNotEmpty() }
        assertEquals("b2", server.denied()[0]["bookId"])
        assertEquals("r-b2", server.denied()[0]["requestId"])
        // The decline also cancels the offer notification.
        assertNull(offerShown())
    }

    @Test
    fun anOfferWhoseTimeRanOutIsDismissed() {
        // A 300 interval lets the offer lapse within settle's window, so both waits below can end.
        offer("b3", 300)
        settle { offerShown() != null }
        settle { offerShown() == null }
        assertNull(offerShown())
        // Expiry also removes the booking from the persistent store.
        assertNull(store.getBook("b3"))
    }

    @Test
    fun aChatLinePushedInTheBackgroundIsNotifiedAndOpensTheChat() {
        // the app's process is no longer in front
        shadowOf(context.getSystemService(ActivityManager::class.java)).setProcesses(emptyList())
        server.addBooking("driver", "b5", "booked")
        server.sendChat("b5", "Ann", "Lee", "I am at the gate")
        // Chat notifications use the same tag as offers, with the booking id's hashCode as their
        // id, so each booking gets its own.
        settle { notifications.getNotification("direct_tag", "b5".hashCode()) != null }
        val open = shadowOf(notifications.getNotification("direct_tag", "b5".hashCode())!!.contentIntent).savedIntent
        assertEquals(MessagesActivity::class.java.name, open.component!!.className)
        assertEquals("b5", open.getStringExtra("bookId"))
    }

    @Test
    fun noFixShowsTheLocationAdviceOnceWhichOpensItsScreenAndAFixTakesItAway() {
        val notifier = service.get().notification
        notifier.notifyLocationAdvice(1)
        // After 1 then 0 the advice notification is posted, as the lookup below expects.
        notifier.notifyLocationAdvice(0)
        val advice = notifications.getNotification("direct_tag", 98689)!!
        assertEquals(LocationAdviceActivity::class.java.name, shadowOf(advice.contentIntent).savedIntent.component!!.className)
        context.getSystemService(NotificationManager::class.java)!!.cancelAll()
        // With the notification cleared by hand, another 0 does not post it again, so it is shown
        // only once.
        notifier.notifyLocationAdvice(0)
        assertNull(notifications.getNotification("direct_tag", 98689))
        Robolectric.buildActivity(LocationAdviceActivity::class.java, shadowOf(advice.contentIntent).savedIntent).setup()
        // Opening the advice screen clears the static locationAdviceShown flag.
        assertFalse(BookNotifier.locationAdviceShown)
        notifier.notifyLocationAdvice(0)
        notifier.notifyLocationAdvice(1)
        // After the flag is reset, 0 followed by 1 leaves no advice notification.
        assertNull(notifications.getNotification("direct_tag", 98689))
    }
}
