package com.ralvalix.driver.ui.schedule

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.texts
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.preferred.PreferredActivity
import com.ralvalix.driver.ui.request_trip.ListRequestsTripActivity
import com.ralvalix.driver.ui.schedule.calendar.CalendarActivity
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity
import global.taas.wez.driver.R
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
import org.robolectric.shadows.ShadowDialog
import unnamed.IntercityTripsFragment
import unnamed.MainViewModel
import unnamed.RouteItem
import java.time.Duration
import java.time.LocalDate
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.confirm
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.nextStarted

/** A route's schedule and a scheduled trip's detail, against the stand-in server's routes and trips. */
@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    private val app = SignedInDriver()
    private val context get() = app.context
    private val server get() = app.server
    private val driver get() = app.driver
    private val route = RouteItem().apply { routeId = "R1"; routeNumber = 1; fromZoneName = "Springfield"; toZoneName = "Shelbyville" }

    @Before
    fun setUp() {
        server.addRoute("demo", "R1", "Springfield", "Shelbyville", 120.0, 15.0)
        home = app.signIn()!!
    }

    private lateinit var home: Intent

    /** The home screen with the Trips page's intercity tab: its routes, the preferred routes' button and the requests. */
    private fun intercityTab(): Pair<android.app.Activity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java, home).setup().get()
        val tab = IntercityTripsFragment()
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        return main to tab.requireView()
    }

    /** The screen of class [screen] that [from] started. */
    private fun started(from: android.app.Activity, screen: Class<*>): Intent =
        generateSequence { shadowOf(from).nextStartedActivity }.first { it.component?.className == screen.name }

    @After
    fun tearDown() = app.stop()


    private fun trip(id: String, userName: String?) = server.addTrip(userName, id, "R1", "2099-06-01T08:00:00.000Z", 4)

    private fun passenger(tripId: String, bookId: String, name: String) = server.addPassenger(tripId, bookId, name, 2,
        "1 Main St", doubleArrayOf(4.9, 52.38), "9 Quay St", doubleArrayOf(4.89, 52.41))

    /**
     * The route's schedule as the intercity tab opens it (or its passengers' requests, as the intercity tab's requests list does); a
     * tap on its one trip opens the trip's detail, once that shows a text starting with [shown].
     */
    private fun openFrom(intent: Intent, shown: String): ScheduleDetailActivity {
        val schedule = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).setup().get()
        val list = schedule.findViewById<RecyclerView>(R.id.rvTrip)!!
        idleUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(ScheduleDetailActivity::class.java, shadowOf(schedule).nextStartedActivity).setup().get()
        idleUntil { texts(detail.window.decorView).any { it.startsWith(shown) } }
        return detail
    }

    @Test
    fun theDriversTripShowsItsPassengersAndStartingItOpensTheInTripScreen() {
        trip("T1", "driver")
        passenger("T1", "B1", "Ann")
        passenger("T1", "B2", "Bob")
        val detail = openFrom(ScheduleActivity.createIntent(context, route), "Ann")
        assertTrue(texts(detail.window.decorView).containsAll(listOf("Ann · 1 Main St", "Bob · 1 Main St")))
        detail.findViewById<View>(R.id.btnStartTrip)!!.performClick()
        confirm()
        // the screen's permission request is started too, in no fixed order
        val next = nextStarted(detail, BooksActivity::class.java)
        assertEquals("T1", next!!.getStringExtra("bookId"))
        assertEquals(2, server.trip("T1")["status"])
        // the in-trip screen shows the started trip's passengers, a tab and a page each
        val inTrip = Robolectric.buildActivity(BooksActivity::class.java, next).setup().get()
        val tabs = inTrip.findViewById<com.google.android.material.tabs.TabLayout>(R.id.pagerTabs)
        idleUntil { tabs?.tabCount == 2 && texts(tabs).containsAll(listOf("Ann", "Bob")) }
        assertEquals(2, inTrip.findViewById<androidx.viewpager.widget.ViewPager>(R.id.pager)!!.adapter!!.count)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val root = inTrip.window.decorView
        val shot = android.graphics.Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(shot))
        java.io.File("target").mkdirs()
        java.io.FileOutputStream("target/screen.png").use { shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun aPassengersRequestIsAcceptedAndATakenOneOrATripWithoutPassengersIsRefused() {
        trip("T2", null)
        passenger("T2", "B3", "Ann")
        // the route's requests, as the intercity tab lists them
        val (main, tab) = intercityTab()
        val requests = tab.findViewById<View>(R.id.requestsFrame)!!.findViewById<RecyclerView>(R.id.rvRoute)!!
        idleUntil { requests.childCount == 1 }
        requests.getChildAt(0).performClick()
        // a trip not yet the driver's shows no passengers
        val detail = openFrom(started(main, ListRequestsTripActivity::class.java), "Start the trip")
        val button = detail.findViewById<TextView>(R.id.btnStartTrip)!!
        assertEquals(context.getString(R.string.accept_trip), button.text.toString())
        // another driver takes it first: the server refuses
        server.trip("T2")["driverId"] = "someone else"
        tap(button)
        idleUntil { ShadowDialog.getLatestDialog() != null || texts(detail.window.decorView).any { it.contains("T2") && it.contains("another") } }
        assertTrue(!detail.isFinishing)
        server.trip("T2")["driverId"] = null
        tap(button)
        idleUntil { detail.isFinishing }
        assertEquals(driver.userId, server.trip("T2")["driverId"])

        // a trip of the driver's with no passenger can't start
        server.addTrip("driver", "T3", "R1", "2000-01-01T08:00:00.000Z", 4)
        val empty = Robolectric.buildActivity(ScheduleDetailActivity::class.java,
            ScheduleDetailActivity.createIntent(context, "T3", 1)).setup().get()
        idleUntil { texts(empty.window.decorView).any { it.contains("Start the trip") } }
        empty.findViewById<View>(R.id.btnStartTrip)!!.performClick()
        confirm()
        idleUntil { texts(empty.window.decorView).contains(context.getString(R.string.warning_minimum_seats)) }
        assertEquals(1, server.trip("T3")["status"])
    }

    @Test
    fun cancellingTheTripEndsItOnTheServerUntilItHasStarted() {
        trip("T4", "driver")
        passenger("T4", "B4", "Ann")
        val host = Robolectric.buildActivity(ScheduleActivity::class.java, ScheduleActivity.createIntent(context, route)).setup().get()
        val trips = host.viewModelFactory!!.create(MainViewModel::class.java).also { it.onAttach(host) }
        var code: Int? = null
        trips.cancelTrip("T4").observeForever { code = it?.code }
        idleUntil { code != null }
        assertEquals(1, code)
        assertEquals(4, server.trip("T4")["status"])
        server.trip("T4")["status"] = 2
        code = null
        trips.cancelTrip("T4").observeForever { code = it?.code }
        idleUntil { code != null }
        assertEquals(0, code)
    }

    /** A tap as the user makes it: taps closer than half a second apart count once. */
    private fun tap(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Picks [day] on the calendar as a tap on it does (the calendar view hands its listener the day). */
    private fun pick(calendar: CalendarView, day: LocalDate) {
        val delegate = CalendarView::class.java.getDeclaredField("mDelegate").apply { isAccessible = true }.get(calendar)
        val owner = generateSequence<Class<*>>(delegate.javaClass) { it.superclass }
            .first { type -> type.declaredFields.any { it.name == "mOnDateChangeListener" } }
        val listener = owner.getDeclaredField("mOnDateChangeListener").apply { isAccessible = true }.get(delegate)
        (listener as CalendarView.OnDateChangeListener).onSelectedDayChange(calendar, day.year, day.monthValue - 1, day.dayOfMonth)
    }

    @Test
    fun aTripMadeOnAPreferredRouteForTheCalendarsDayAppearsInItsScheduleAndNeedsASeat() {
        val (main, tab) = intercityTab()
        tap(tab.findViewById(R.id.btnPreferred)!!)
        val preferred = Robolectric.buildActivity(PreferredActivity::class.java, started(main, PreferredActivity::class.java)).setup().get()
        val routes = preferred.findViewById<RecyclerView>(R.id.rvRoute)!!
        idleUntil { routes.childCount == 1 }
        assertEquals("Springfield - Shelbyville", routes.getChildAt(0).findViewById<TextView>(R.id.tvRoute)!!.text.toString())
        tap(routes.getChildAt(0))
        idleUntil { preferred.findViewById<TextView>(R.id.tvZoneName1)?.text?.isNotEmpty() == true }
        // route number 1 ends at its first location
        assertEquals("Springfield", preferred.findViewById<TextView>(R.id.tvZoneName1)!!.text.toString())
        // the departure day picked in the calendar goes back to the new trip
        tap(preferred.findViewById(R.id.tvMonth)!!)
        val request = generateSequence { shadowOf(preferred).nextStartedActivityForResult }
            .first { it.intent.component?.className == CalendarActivity::class.java.name }
        val calendar = Robolectric.buildActivity(CalendarActivity::class.java, request.intent).setup().get()
        val day = LocalDate.now().plusDays(3)
        pick(calendar.findViewById(R.id.calendarView)!!, day)
        assertTrue(calendar.isFinishing)
        shadowOf(preferred).receiveResult(request.intent, shadowOf(calendar).resultCode, shadowOf(calendar).resultIntent)
        tap(preferred.findViewById(R.id.tvSelectTime)!!)
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSetTime)!!)
        val create = preferred.findViewById<View>(R.id.btnCreate)!!
        assertTrue(create.isEnabled)
        // no seat offered, no trip: the seats go down to 0, where minus turns off, and creating waits for a seat
        repeat(4) { tap(preferred.findViewById(R.id.tvMinus)!!) }
        assertEquals("0", preferred.findViewById<TextView>(R.id.tvSeatNumber)!!.text.toString())
        assertFalse(preferred.findViewById<View>(R.id.tvMinus)!!.isEnabled)
        assertFalse(create.isEnabled)
        tap(preferred.findViewById(R.id.tvAdd)!!)
        assertTrue(create.isEnabled)
        tap(create)
        idleUntil { preferred.isFinishing }

        val schedule = Robolectric.buildActivity(ScheduleActivity::class.java, ScheduleActivity.createIntent(context, route)).setup().get()
        val list = schedule.findViewById<RecyclerView>(R.id.rvTrip)!!
        idleUntil { list.childCount == 1 }
        assertEquals(context.getString(R.string.trip_seats, 0, 1), list.getChildAt(0).findViewById<TextView>(R.id.tvTripSeats)!!.text.toString())
        assertTrue(server.trip("IC1")!!["startTime"].toString().startsWith(day.toString()))
    }
}
