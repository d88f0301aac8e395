package com.ralvalix.driver.ui.trip_detail

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.nextStarted
import com.ralvalix.driver.confirm
import com.ralvalix.driver.locate
import com.ralvalix.driver.passFaceMask
import com.ralvalix.driver.texts
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.bookings.location.BookLocationActivity
import com.ralvalix.driver.ui.main.MainActivity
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
import org.robolectric.annotation.GraphicsMode

/** A reservation assigned to the driver, opened from the trips list before its start, and started. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TripDetailActivityTest {
    private val app = SignedInDriver()

    @Before
    fun setUp() {
        locate(10.78, 106.70)
        // the fleet starts trips with a plain button rather than the slider
        app.fleet.generalSetting = mapOf("arrivedButton" to true)
        fun place(address: String, lat: Double) = mapOf("address" to address, "geo" to listOf(106.70, lat))
        app.server.addBooking("driver", "R1", "confirmed")["request"] = mapOf("pickUpTime" to "2030-01-01T09:00:00.000Z",
            "pickup" to place("12 Harbour Road", 10.78), "destination" to place("1 Airport Way", 10.82))
    }

    @After
    fun tearDown() = app.stop()


    /** The trips list (pulled from the server) opens the reservation as a tap on its row does. */
    private fun openFromTrips(): TripDetailActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, app.signIn()).setup().get()
        val root = main.window.decorView
        idleUntil { (root.findViewById<TabLayout>(R.id.tabLayout)?.tabCount ?: 0) > 0 }
        val refresh = root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { texts(root).contains("12 Harbour Road") }
        var row: View = firstWithText(root, "12 Harbour Road")!!
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(TripDetailActivity::class.java.name, opened.component!!.className)
        val detail = Robolectric.buildActivity(TripDetailActivity::class.java, opened).setup().get()
        idleUntil { detail.findViewById<TextView>(R.id.tvBookId)?.text == "#R1" }
        return detail
    }

    private fun firstWithText(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstWithText(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun theReservationOpensFromTheTripsListAndShowsTheBooking() {
        val detail = openFromTrips()
        assertEquals("#R1", detail.findViewById<TextView>(R.id.tvBookId)!!.text.toString())
        assertEquals("12 Harbour Road", detail.findViewById<TextView>(R.id.tvPickup)!!.text.toString())
        assertEquals("1 Airport Way", detail.findViewById<TextView>(R.id.tvDestinationInfo)!!.text.toString())
        assertEquals(detail.getString(R.string.on_my_way), detail.findViewById<TextView>(R.id.btn_arrived2)!!.text.toString())
        // the "view more stops" row opens the stops map, which lists the booking's places
        val row = detail.findViewById<LinearLayout>(R.id.ll_location)!!.getChildAt(0)
        assertTrue(row.isShown)
        row.performClick()
        val map = Robolectric.buildActivity(BookLocationActivity::class.java, nextStarted(detail, BookLocationActivity::class.java)).setup().get()
        idleUntil { (map.findViewById<LinearLayout>(R.id.ll_location)?.childCount ?: 0) > 0 }
        val listed = texts(map.findViewById<View>(R.id.ll_location)!!).joinToString("|")
        assertTrue(listed, listed.contains("12 Harbour Road") && listed.contains("1 Airport Way"))
    }

    @Test
    fun startingItBeforeItsTimeTakesTheFleetsFaceMaskCheckAsksThenStartsItOnTheServerAndOpensTheTrip() {
        app.fleet.faceMaskAuth = mapOf("isTurnOnVerify" to true, "timeRangeToVerify" to 30, "needToVerify" to mapOf("startReservation" to true))
        val detail = openFromTrips()
        detail.findViewById<View>(R.id.btn_arrived2)!!.performClick()
        passFaceMask(detail)
        assertEquals(listOf(64), app.driver.faceMaskPhotos)
        confirm()
        // the in-trip screen, picked by class: the screen may start other things first
        val next = nextStarted(detail, BooksActivity::class.java)
        assertEquals("booked", app.driver.bookings.first()["status"])
        assertEquals("R1", next!!.getStringExtra("bookId"))
    }
}
