/*
 * Each test signs a driver in, creates NotificationService through Robolectric and feeds it a
 * RemoteMessage whose data map imitates a push. The push helper then finds the one notification it
 * posted by its text, takes the Intent that the notification's content PendingIntent wraps, checks
 * where it points and launches that activity with it. Tests that need server data seed the server
 * before the push, so the opened screen has something to load. signIn in setUp must come before
 * any push, and tearDown stops the app after each test.
 */
package com.ralvalix.driver.data.source

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.texts
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity
import com.ralvalix.driver.ui.wallets.ListWalletsActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import global.taas.wez.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Pushes handed to the app's push receiver as Firebase hands them: each posts its notification, whose tap opens its screen. */
@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest {
    private val app = SignedInDriver()
    /**
     * A getter, so every use reads app.server as it is at that moment.
     */
    private val server get() = app.server

    @Before
    fun setUp() {
        app.signIn()
    }

    @After
    fun tearDown() = app.stop()

    /** Hands the push carrying [data] to the receiver; the screen that a tap on the notification it posted, saying [text], opens. */
    private fun <A : Activity> push(screen: Class<A>, text: String, data: Map<String, Any?>): A {
        val service = Robolectric.buildService(NotificationService::class.java).create().get()
        // RemoteMessage data holds only strings, so null values are dropped and the rest go
        // through toString; for example, status 1 arrives as "1".
        service.onMessageReceived(RemoteMessage.Builder("demo")
            .setData(data.filterValues { it != null }.mapValues { it.value.toString() }).build())
        // single throws if no posted notification, or more than one, carries exactly this text.
        val posted = shadowOf(app.context.getSystemService(NotificationManager::class.java)).allNotifications
            .single { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == text }
        // savedIntent is the Intent the PendingIntent was built from, which is what a tap would
        // deliver.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(screen.name, tap.component!!.className)
        // setup runs the activity through create, start and resume with the tapped Intent.
        return Robolectric.buildActivity(screen, tap).setup().get()
    }

    @Test
    fun anInboxMessageOpensItsDetail() {
        // The returned message map is passed straight to push as the push data.
        val message = server.addInboxMessage("driver", "Fuel bonus", "Fill up today", "C1")
        val detail = push(NotificationDetailActivity::class.java, "Fuel bonus", message)
        assertEquals("Fill up today", detail.findViewById<TextView>(R.id.tvDetailContent)!!.text.toString())
    }

    @Test
    fun aCreditWalletChangeOpensTheWalletWithTheServersBalance() {
        server.setWallets("driver", "USD", 42.0, 0.0)
        val wallet = push(CreditWalletActivity::class.java, "Your credit wallet was topped up",
            mapOf("walletType" to "credit", "message" to "Your credit wallet was topped up"))
        val balance = wallet.findViewById<TextView>(R.id.tvBalance)!!
        // The balance arrives asynchronously, so the test waits until 42.0 in USD reads "$42.00"
        // before asserting.
        idleUntil { balance.text.toString() == "$42.00" }
        assertEquals("$42.00", balance.text.toString())
    }

    @Test
    fun aWalletsNewBalanceOpensTheWallets() {
        // This push has no message text to match on, so push is not used and the test takes the
        // only notification posted.
        Robolectric.buildService(NotificationService::class.java).create().get().onMessageReceived(RemoteMessage.Builder("demo")
            .setData(mapOf("walletType" to "cash", "currencyISO" to "USD", "amount" to "15.0")).build())
        val posted = shadowOf(app.context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // the notifier's link to the wallets, which the wallets screen takes
        val link = shadowOf(posted.contentIntent).savedIntent
        // The link may carry no component, so the package manager resolves it to find the activity
        // it would open.
        assertEquals(ListWalletsActivity::class.java.name, app.context.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
    }

    @Test
    fun aScheduledTripOpensItsDetailWithItsPassengers() {
        server.addRoute("demo", "R1", "Springfield", "Shelbyville", 120.0, 15.0)
        server.addTrip("driver", "T1", "R1", "2099-06-01T08:00:00.000Z", 4)
        server.addPassenger("T1", "B1", "Ann", 2, "1 Main St", doubleArrayOf(4.9, 52.38), "9 Quay St", doubleArrayOf(4.89, 52.41))
        // The Int status becomes the string "1" inside push.
        val detail = push(ScheduleDetailActivity::class.java, "Your trip #T1 is scheduled",
            mapOf("tripId" to "T1", "status" to 1, "message" to "Your trip #T1 is scheduled"))
        // The passengers load after the screen opens, so the test waits for Ann's row of name and
        // pick-up address.
        idleUntil { "Ann · 1 Main St" in texts(detail.window.decorView) }
        assertTrue("Ann · 1 Main St" in texts(detail.window.decorView))
    }
}
