/*
 * Opens the home screen so that the location service is started, builds that service by hand from
 * the intent the app queued, and has the server push a group of two offers once the driver's
 * socket is logged in. The test collects two DispatchGroupActivity intents, builds the screen from
 * the first and delivers the second as a new intent, then expects both pickups to be listed.
 * Taking one offer through DispatchActivity books it on the server and leaves the other offered.
 * After a pause and resume, the list shrinks to the remaining offer, and declining that one too
 * makes the group screen close.
 */
package com.ralvalix.driver.ui.dispatchinggroup

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.data.source.QUpService
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.shown
import com.ralvalix.driver.locate
import com.ralvalix.driver.ui.dipatching.DispatchActivity
import com.ralvalix.driver.ui.main.MainActivity
import global.taas.wez.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** Several offers pushed at once by the stand-in: the group screen lists them and the driver takes one. */
@RunWith(RobolectricTestRunner::class)
class DispatchGroupActivityTest {
    private val app = SignedInDriver()
    /**
     * Assigned inside the test rather than in a setUp, so tearDown relies on the test having
     * reached the line that builds the service.
     */
    private lateinit var service: ServiceController<QUpService>

    @After
    fun tearDown() {
        // The service is destroyed before the app is stopped.
        service.destroy()
        app.stop()
    }

    /**
     * Both offers share the pickup point and interval and differ only in id, pickup address and
     * fare, so rows are told apart by their address.
     */
    private fun offer(bookId: String, address: String, fare: Double) = mapOf<String, Any>("bookId" to bookId,
        "status" to "offered", "offerInterval" to "60000", "requestId" to "r-$bookId", "currencyISO" to "USD",
        "request" to mapOf("pickup" to mapOf("address" to address, "geo" to listOf(4.9, 52.38)),
            "vehicleType" to listOf("Sedan"), "estimate" to mapOf("fare" to mapOf("etaFare" to fare))))

    /**
     * nextStartedActivity removes the intent from the queue, so an intent of another class is
     * dropped here rather than kept for a later call.
     */
    private fun nextStarted(name: String): Intent? =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == name }

    @Test
    fun aGroupOfTwoOffersShowsBothAndTheOneTakenLeavesTheOtherToDecline() {
        locate(52.37, 4.89)
        // the home screen is up, its Trips page too (it starts the location service, which takes the offers)
        Robolectric.buildActivity(MainActivity::class.java, app.signIn()).setup()
        service = Robolectric.buildService(QUpService::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
            .create().startCommand(0, 1)

        // pushed once the location service's socket is logged in
        idleUntil { app.server.loggedIn("driver") }
        // Both offers are pushed in a single group rather than one after the other.
        app.server.offerGroup("driver", listOf(offer("g1", "1 Station Sq", 12.5), offer("g2", "9 Canal St", 20.0)))
        var first: Intent? = null
        // The elvis operator keeps an intent once it is found; each wait consumes one matching
        // intent from the queue.
        idleUntil { first = first ?: nextStarted(DispatchGroupActivity::class.java.name); first != null }
        var second: Intent? = null
        idleUntil { second = second ?: nextStarted(DispatchGroupActivity::class.java.name); second != null }
        // The first intent creates the screen, and the second reaches it through newIntent, as it
        // would reach a screen already on top.
        val group = Robolectric.buildActivity(DispatchGroupActivity::class.java, first).setup()
        group.newIntent(second)
        // Waits until both offers have rows, since the second one arrives through the new intent.
        idleUntil { group.get().findViewById<LinearLayout>(R.id.llGroupOffers)!!.childCount == 2 }
        val rows = group.get().findViewById<LinearLayout>(R.id.llGroupOffers)!!
        // The rows are compared as a set because the test does not assert their order.
        val pickups = (0 until rows.childCount).map { rows.getChildAt(it).requireViewById<TextView>(R.id.tvGroupPickup).text.toString() }
        assertEquals(setOf("1 Station Sq", "9 Canal St"), pickups.toSet())

        // the driver opens the Canal St offer and takes it
        shown(rows.getChildAt(pickups.indexOf("9 Canal St"))).performClick()
        val opened = shadowOf(group.get()).nextStartedActivity
        assertEquals(DispatchActivity::class.java.name, opened.component!!.className)
        // The offer screen opened from the group is told so through the isGroup extra, which
        // defaults to false.
        assertTrue(opened.getBooleanExtra("isGroup", false))
        val offerScreen = Robolectric.buildActivity(DispatchActivity::class.java, opened).setup().get()
        // On this screen, the avatar view is what takes the offer; tv_no_thanks is the decline
        // used further down.
        shown(offerScreen.findViewById<View>(R.id.imv_avatar)).performClick()
        idleUntil { offerScreen.isFinishing }
        // Only g2 was taken; g1 keeps its "offered" status on the server.
        assertEquals("booked", app.server.bookingStatus("driver", "g2"))
        assertEquals("offered", app.server.bookingStatus("driver", "g1"))

        // the Trips page behind reloads on the taking
        group.pause().resume()
        assertFalse(group.get().isFinishing)
        // Only one row is left: the offer that was taken is gone.
        assertEquals(1, rows.childCount)
        assertEquals("1 Station Sq", rows.getChildAt(0).requireViewById<TextView>(R.id.tvGroupPickup).text.toString())

        // the Station Sq offer is still to answer: the driver declines it, and the group screen, with none left, closes
        shown(rows.getChildAt(0)).performClick()
        // Builds the offer screen from the intent the remaining row started.
        val other = Robolectric.buildActivity(DispatchActivity::class.java, shadowOf(group.get()).nextStartedActivity).setup().get()
        shown(other.findViewById<View>(R.id.tv_no_thanks)).performClick()
        idleUntil { app.server.denied().any { it["bookId"] == "g1" } }
        // g1 is the only denial, so taking g2 sent none.
        assertEquals(listOf("g1"), app.server.denied().map { it["bookId"] })
        group.pause().resume()
        // With no offers left, the resume closes the group screen.
        assertTrue(group.get().isFinishing)
    }
}
