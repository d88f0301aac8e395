package com.ralvalix.driver.ui.dipatching

import android.content.Intent
import android.os.Looper
import com.ralvalix.driver.locate
import java.time.Duration
import android.view.View
import android.widget.TextView
import com.ralvalix.driver.data.source.QUpService
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import global.taas.wez.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import unnamed.CreditWalletBalance
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.shown

/** Offers the stand-in pushes while the app is up: the offer screen, and the driver's answer on the server. */
@RunWith(RobolectricTestRunner::class)
class DispatchActivityTest {
    private val app = SignedInDriver()
    private val context get() = app.context
    private val store get() = app.store
    private val server get() = app.server
    private lateinit var service: ServiceController<QUpService>

    @Before
    fun setUp() {
        // signed in through the screens, which then stop as the app leaves them
        app.signIn()
        locate(52.37, 4.89)
        // a screen of the app is up (it starts the location service, which takes the offers)
        Robolectric.buildActivity(CreditWalletActivity::class.java, CreditWalletActivity.createIntent(context, CreditWalletBalance())).setup()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        service = Robolectric.buildService(QUpService::class.java, started).create().startCommand(0, 1)
    }

    @After
    fun tearDown() {
        service.destroy()
        app.stop()
    }

    /** The stand-in offers [bookId]; the intent the app starts the offer screen with. */
    private fun offer(bookId: String, interval: Int = 60000): Intent {
        val offer = mutableMapOf<String, Any>("bookId" to bookId, "status" to "offered",
            "offerInterval" to interval.toString(), "requestId" to "r-$bookId", "currencyISO" to "USD",
            "request" to mapOf("pickup" to mapOf("address" to "1 Station Sq", "geo" to listOf(4.9, 52.38)),
                "vehicleType" to listOf("Sedan"), "estimate" to mapOf("fare" to mapOf("etaFare" to 12.5))))
        // pushed once the location service's socket is logged in
        idleUntil { server.loggedIn("driver") }
        server.offerBooking("driver", offer)
        var started: Intent? = null
        idleUntil {
            started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                ?.takeIf { it.component?.className == DispatchActivity::class.java.name }
            started != null
        }
        assertEquals(bookId, started!!.getStringExtra("bookId"))
        return started!!
    }

    /** The offer screen the app starts for [bookId]. */
    private fun openOffer(bookId: String, interval: Int = 60000): DispatchActivity {
        val screen = Robolectric.buildActivity(DispatchActivity::class.java, offer(bookId, interval)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    @Test
    fun aSecondOfferWhileOneIsShownTakesItsPlace() {
        val screen = Robolectric.buildActivity(DispatchActivity::class.java, offer("b4")).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // the screen is on top (single top), so the second offer reaches it as a new intent
        screen.newIntent(offer("b5"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("b5", screen.get().findViewById<TextView>(R.id.tv_book_id).text.toString())
        shown(screen.get().findViewById<View>(R.id.tv_no_thanks)).performClick()
        idleUntil { server.denied().isNotEmpty() }
        assertEquals("b5", server.denied()[0]["bookId"])
    }

    @Test
    fun aDeclinedOfferAndOneThatRanOutStayUnassigned() {
        val declined = openOffer("b2")
        shown(declined.findViewById<View>(R.id.tv_no_thanks)).performClick()
        idleUntil { server.denied().isNotEmpty() }
        assertEquals("b2", server.denied()[0]["bookId"])
        assertEquals("offered", server.bookingStatus("driver", "b2"))
        assertTrue(declined.isFinishing)

        val ranOut = openOffer("b3", 400)
        // its countdown runs on the screen's clock
        repeat(10) { if (!ranOut.isFinishing) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertTrue(ranOut.isFinishing)
        assertEquals("offered", server.bookingStatus("driver", "b3"))
        assertNull(store.getBook("b3"))
        assertEquals(1, server.denied().size)
    }
}
