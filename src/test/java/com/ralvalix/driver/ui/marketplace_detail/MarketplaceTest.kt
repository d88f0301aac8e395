package com.ralvalix.driver.ui.marketplace_detail

import android.view.View
import android.widget.TextView
import com.ralvalix.driver.locate
import com.ralvalix.driver.ui.bookings.BooksActivity
import global.taas.wez.driver.R
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.Booking
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil

/** The fleet's open marketplace jobs: taking one from its detail. */
@RunWith(RobolectricTestRunner::class)
class MarketplaceTest {
    private val app = SignedInDriver()
    private val context get() = app.context
    private val server get() = app.server

    @Before
    fun setUp() {
        app.signIn()
        locate(52.37, 4.89)
    }

    @After
    fun tearDown() {
        app.stop()
    }

    @Test
    fun anOpenJobIsTakenFromItsDetailAndOpensTheTrip() {
        val job = server.addMarketplaceJob("demo", "m1", "2030-01-05 10:00", "5 Dam Sq")
        // the nearby list's row, as the app's Gson reads it from the server's list
        val detail = Robolectric.buildActivity(MarketPlaceDetailActivity::class.java,
            MarketPlaceDetailActivity.createIntent(context, Booking.fromJson3(Gson().toJson(job)))).setup().get()
        assertEquals("5 Dam Sq", detail.findViewById<TextView>(R.id.tvMarketPickup)!!.text.toString())

        detail.findViewById<View>(R.id.btnMarketAccept)!!.performClick()
        idleUntil { detail.isFinishing }
        assertEquals("booked", server.bookingStatus("driver", "m1"))
        val trip = shadowOf(detail).nextStartedActivity
        assertEquals(BooksActivity::class.java.name, trip.component!!.className)
        assertEquals("m1", trip.getStringExtra("bookId"))
    }
}
