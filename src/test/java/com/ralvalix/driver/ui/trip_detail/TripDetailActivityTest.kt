package com.ralvalix.driver.ui.trip_detail

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.nextStarted
import com.ralvalix.driver.confirm
import com.ralvalix.driver.locate
import com.ralvalix.driver.passFaceMask
import com.ralvalix.driver.shown
import com.ralvalix.driver.texts
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.bookings.location.BookLocationActivity
import com.ralvalix.driver.ui.delivery.DeliveryActivity
import com.ralvalix.driver.ui.main.MainActivity
import global.taas.wez.driver.R
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** A reservation assigned to the driver, opened from the trips list before its start, started, and run to its payment; then home and the next trip. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TripDetailActivityTest {
    private val app = SignedInDriver()

    @Before
    fun setUp() {
        locate(10.78, 106.70)
        // the fleet starts trips with a plain button rather than the slider
        app.fleet.generalSetting = mapOf("arrivedButton" to true)
        app.server.addBooking("driver", "R1", "confirmed")["request"] = mapOf("pickUpTime" to "2030-01-01T09:00:00.000Z",
            "pickup" to place("12 Harbour Road", 10.78), "destination" to place("1 Airport Way", 10.82))
    }

    @After
    fun tearDown() = app.stop()

    private fun place(address: String, lat: Double) = mapOf("address" to address, "geo" to listOf(106.70, lat))

    private var front: ActivityController<out Activity>? = null

    /** The screen that [intent] opens; the one before it leaves the front (stopped, as the phone stops it). */
    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T {
        front?.pause()?.stop()
        return Robolectric.buildActivity(type, intent).setup().also { front = it }.get()
    }

    /** The trips list (pulled from the server) opens the reservation as a tap on its row does. */
    private fun openFromTrips(): TripDetailActivity {
        val main = open(MainActivity::class.java, app.signIn())
        val root = main.window.decorView
        idleUntil { (root.findViewById<TabLayout>(R.id.tabLayout)?.tabCount ?: 0) > 0 }
        val refresh = root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        val opened = openRow(main, "12 Harbour Road")
        assertEquals(TripDetailActivity::class.java.name, opened.component!!.className)
        val detail = open(TripDetailActivity::class.java, opened)
        idleUntil { detail.findViewById<TextView>(R.id.tvBookId)?.text == "#R1" }
        return detail
    }

    /** What a tap on the trips list's row showing [address] opens, once the row shows. */
    private fun openRow(main: MainActivity, address: String): Intent {
        val root = main.window.decorView
        idleUntil { texts(root).contains(address) }
        var row: View = firstWithText(root, address)!!
        while (row.parent !is RecyclerView) row = row.parent as View
        shown(row).performClick()
        return shadowOf(main).nextStartedActivity
    }

    private fun firstWithText(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstWithText(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun theReservationOpensFromTheTripsListAndShowsTheBookingAndItsNoteOnItsWayBackFromTheStopsMap() {
        val r1 = app.driver.bookings.first()
        r1["request"] = (r1["request"] as Map<*, *>) + ("note" to "Gate 3")
        val detail = openFromTrips()
        val detailScreen = front!!
        assertEquals("#R1", detail.findViewById<TextView>(R.id.tvBookId)!!.text.toString())
        // its toolbar names the page and the booking
        assertEquals(listOf(detail.getString(R.string.trip_details), "#R1"), detail.supportActionBar!!.run { listOf(title, subtitle) }.map { it.toString() })
        assertEquals("12 Harbour Road", detail.findViewById<TextView>(R.id.tvPickup)!!.text.toString())
        assertEquals("1 Airport Way", detail.findViewById<TextView>(R.id.tvDestinationInfo)!!.text.toString())
        assertEquals(detail.getString(R.string.on_my_way), detail.findViewById<TextView>(R.id.btn_arrived2)!!.text.toString())
        // the "view more stops" row opens the stops map, which lists the booking's places
        val row = detail.findViewById<LinearLayout>(R.id.ll_location)!!.getChildAt(0)
        // further down the booking's sheet: the driver drags it up
        com.google.android.material.bottomsheet.BottomSheetBehavior.from(detail.findViewById<View>(R.id.ctlAdditionInfo)!!).state = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
        shown(row).performClick()
        val map = open(BookLocationActivity::class.java, nextStarted(detail, BookLocationActivity::class.java))
        idleUntil { (map.findViewById<LinearLayout>(R.id.ll_location)?.childCount ?: 0) > 0 }
        val listed = texts(map.findViewById<View>(R.id.ll_location)!!).joinToString("|")
        assertTrue(listed, listed.contains("12 Harbour Road") && listed.contains("1 Airport Way"))
        // back: the map closes, the reservation shows again
        front!!.pause().stop().destroy()
        detailScreen.restart().resume()
        // the note, at the sheet's end: the driver scrolls the sheet to it
        detail.findViewById<NestedScrollView>(R.id.ctlAdditionInfo)!!.fullScroll(View.FOCUS_DOWN)
        assertEquals("Gate 3", shown(detail.findViewById<TextView>(R.id.tvNoteNew)).text.toString())
    }

    @Test
    fun aShuttleStopTappedOnTheStopsMapShowsItsViewAndBackReturnsToTheStopList() {
        // a shuttle of the driver, as the server sends it; the app opens its stops map only from the street-hailing page
        val shuttle = app.server.addBooking("driver", "S1", "booked").apply { putAll(mapOf("jobType" to "shuttle",
            "puPoints" to listOf(mapOf("order" to 1, "status" to "booked", "address" to place("12 Harbour Road", 10.78))),
            "doPoints" to listOf(mapOf("order" to 1, "status" to "booked", "address" to place("1 Airport Way", 10.82))))) }
        app.signIn()
        val map = open(BookLocationActivity::class.java, BookLocationActivity.newIntent(app.context, unnamed.Booking.fromJson3(org.json.JSONObject(shuttle))))
        idleUntil { (map.findViewById<LinearLayout>(R.id.ll_location)?.childCount ?: 0) > 0 }
        shown(map.findViewById<LinearLayout>(R.id.ll_location)!!.getChildAt(0)).performClick()
        assertTrue(map.findViewById<View>(R.id.ll_shuttle_view)!!.isShown)
        assertFalse(map.findViewById<View>(R.id.ll_location)!!.isShown)
        // back: the stop list again
        map.onBackPressed()
        assertTrue(map.findViewById<View>(R.id.ll_location)!!.isShown)
    }

    @Test
    fun itsNavigationOffersTheMapAppThatThePhoneHasAndNoneThatItLacks() {
        // the phone has Google Maps, and no other map app
        val maps = ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        shadowOf(app.context.packageManager).apply { addActivityIfNotPresent(maps); addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") }) }
        val detail = openFromTrips()
        shown(detail.findViewById<View>(R.id.imv_navigation)).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        shown(sheet.findViewById<View>(R.id.btnGoogle))
        assertFalse(sheet.findViewById<View>(R.id.btnWaze).isShown)
    }

    @Test
    fun startingItBeforeItsTimeTakesTheFleetsFaceMaskCheckAsksThenStartsItOnTheServerAndOpensTheTrip() {
        app.fleet.faceMaskAuth = mapOf("isTurnOnVerify" to true, "timeRangeToVerify" to 30, "needToVerify" to mapOf("startReservation" to true))
        val detail = openFromTrips()
        shown(detail.findViewById<View>(R.id.btn_arrived2)).performClick()
        passFaceMask(detail)
        assertEquals(listOf(64), app.driver.faceMaskPhotos)
        confirm()
        // the in-trip screen, picked by class: the screen may start other things first
        val next = nextStarted(detail, BooksActivity::class.java)
        assertEquals("booked", app.driver.bookings.first()["status"])
        assertEquals("R1", next!!.getStringExtra("bookId"))
    }

    @Test
    fun oncePaidTheStartedReservationGoesHomeWhichStaysOnTheTripsPageAndTheNextTripOpensFromItsRowWithoutAFalseMessage() {
        // R1 runs through its stops; D7, a delivery, is confirmed too
        val r1 = app.driver.bookings.first()
        r1["fare"] = 12.5
        r1["puPoints"] = listOf(mapOf("order" to 1, "status" to "booked", "address" to place("12 Harbour Road", 10.78)))
        r1["doPoints"] = listOf(mapOf("order" to 1, "status" to "booked", "address" to place("1 Airport Way", 10.82)))
        app.server.addBooking("driver", "D7", "confirmed").putAll(mapOf("jobType" to "delivery", "delivery" to true,
            "request" to mapOf("pickUpTime" to "2030-01-02T09:00:00.000Z", "pickup" to place("5 Market St", 10.79), "paymentType" to 1),
            "deliveryInfo" to mapOf("pickup" to mapOf("name" to "Sender", "address" to place("5 Market St", 10.79)),
                "recipients" to listOf(mapOf("name" to "Ann", "order" to 1, "address" to place("7 Lake Rd", 10.80))))))
        val detail = openFromTrips()
        shown(detail.findViewById<View>(R.id.btn_arrived2)).performClick()
        confirm()
        // arrived, picked up and dropped off with the in-trip page's button; the screen opens the booking anew after the last two
        var books = open(BooksActivity::class.java, nextStarted(detail, BooksActivity::class.java))
        for ((status, at, next) in listOf(Triple("arrived", 10.78, R.string.pick_up), Triple("engaged", 10.82, R.string.drop_off), Triple("droppedOff", 0.0, 0))) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            shown(books.findViewById<View>(R.id.btn_arrived2)).performClick()
            idleUntil { app.server.bookingStatus("driver", "R1") == status }
            assertEquals(status, app.server.bookingStatus("driver", "R1"))
            if (status != "arrived") books = open(BooksActivity::class.java, nextStarted(books, BooksActivity::class.java))
            // the page offers the next step once it has the server's answer
            if (next != 0) idleUntil { books.findViewById<TextView>(R.id.btn_arrived2)?.text == books.getString(next) }
            // and opens no page of the booking again by itself
            assertFalse(generateSequence { shadowOf(books).nextStartedActivity }.any { it.component?.className == BooksActivity::class.java.name })
            locate(at, 106.70)
        }
        // paid in cash: 20 handed, the change given back
        shown(books.findViewById<View>(R.id.btnCash)).performClick()
        shown(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPayFull)).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edtAmount)!!.setText("20")
        shown(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm)).performClick()
        shown(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm)).performClick()
        // the completion page
        idleUntil { books.findViewById<View>(R.id.tvDone) != null }
        shown(books.findViewById<View>(R.id.tvDone)).performClick()
        assertEquals("completed", app.server.bookingStatus("driver", "R1"))

        // home stays, on the trips page, where D7's row opens it
        val home = open(MainActivity::class.java, nextStarted(books, MainActivity::class.java))
        assertFalse(home.isFinishing)
        val opened = openRow(home, "5 Market St")
        assertEquals(DeliveryActivity::class.java.name, opened.component!!.className)
        // the Confirmed tab no longer lists the finished R1
        assertFalse(texts(home.window.decorView).contains("12 Harbour Road"))
        // started, D7's in-trip page tells no news of R1
        val delivery = open(DeliveryActivity::class.java, opened)
        shown(delivery.findViewById<View>(R.id.btn_accept)).performClick()
        confirm()
        val next = open(BooksActivity::class.java, nextStarted(delivery, BooksActivity::class.java))
        idleUntil { next.supportFragmentManager.findFragmentById(R.id.contentFrame) != null }
        assertEquals("D7", next.intent.getStringExtra("bookId"))
        assertFalse(texts(next.window.decorView).contains(next.getString(R.string.book_completed_by_cc)))
    }
}
