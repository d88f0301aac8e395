package com.ralvalix.driver.ui.schedule

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CalendarView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.ralvalix.driver.texts
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity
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
import java.time.Duration
import java.time.LocalDate
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.confirm
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.locate
import com.ralvalix.driver.nextStarted
import com.ralvalix.driver.shown

/** The intercity tab of the home screen's Trips page, a route's schedule and a scheduled trip's detail, against the stand-in server's routes and trips. */
@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    private val app = SignedInDriver()
    private val context get() = app.context
    private val server get() = app.server
    private val driver get() = app.driver

    /** A fleet of transport with intercity trips, whose driver works with a bus of the intercity type (chosen on the plate screen). */
    @Before
    fun setUp() {
        server.addRoute("demo", "R1", "Springfield", "Shelbyville", 120.0, 15.0)
        app.fleet.transportActive = true
        app.fleet.vehicleTypes.add(mapOf("ty" to "Bus", "intercity" to true))
        server.addVehicle("driver", "v1", "51B-67890", "Bus")
        home = app.signIn()!!
        val plates = Robolectric.buildActivity(LicensePlateActivity::class.java).setup().get()
        val choices = plates.findViewById<RadioGroup>(R.id.rgPlates)!!
        idleUntil { choices.childCount == 1 }
        shown(choices.getChildAt(0)).performClick()
        idleUntil { plates.isFinishing }
    }

    private lateinit var home: Intent

    /** The home screen with the Trips page's intercity tab chosen: its routes, the preferred routes' button and the requests. */
    private fun intercityTab(): Pair<Activity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java, home).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        idleUntil { tabs?.tabCount == 2 }
        shown(tabs!!.getTabAt(1)!!.view).performClick()
        return main to main.findViewById<View>(R.id.btnPreferred)!!.parent as View
    }

    /** The screen of class [screen] that [from] started. */
    private fun started(from: Activity, screen: Class<*>): Intent =
        generateSequence { shadowOf(from).nextStartedActivity }.first { it.component?.className == screen.name }

    /** The route's schedule, as a tap on the intercity tab's one route opens it. */
    private fun schedule(main: Activity, tab: View): Activity {
        val routes = tab.findViewById<RecyclerView>(R.id.rvRoute)!!
        idleUntil { routes.childCount == 1 }
        shown(routes.getChildAt(0)).performClick()
        return Robolectric.buildActivity(ScheduleActivity::class.java, started(main, ScheduleActivity::class.java)).setup().get()
    }

    @After
    fun tearDown() = app.stop()


    private fun trip(id: String, userName: String?) = server.addTrip(userName, id, "R1", "2099-06-01T08:00:00.000Z", 4)

    private fun passenger(tripId: String, bookId: String, name: String) = server.addPassenger(tripId, bookId, name, 2,
        "1 Main St", doubleArrayOf(4.9, 52.38), "9 Quay St", doubleArrayOf(4.89, 52.41))

    /** A tap on the one trip that [list] (a route's schedule or its passengers' requests) shows opens its detail, once that shows a text starting with [shown]. */
    private fun openFrom(list: Activity, shown: String): ScheduleDetailActivity {
        val trips = list.findViewById<RecyclerView>(R.id.rvTrip)!!
        idleUntil { trips.childCount == 1 }
        shown(trips.getChildAt(0)).performClick()
        val detail = Robolectric.buildActivity(ScheduleDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        idleUntil { texts(detail.window.decorView).any { it.startsWith(shown) } }
        return detail
    }

    @Test
    fun theDriversTripFromTheIntercityTabStartsAndTheInTripScreenShowsItsPassengers() {
        trip("T1", "driver")
        passenger("T1", "B1", "Ann")
        passenger("T1", "B2", "Bob")
        val (main, tab) = intercityTab()
        val detail = openFrom(schedule(main, tab), "Ann")
        assertTrue(texts(detail.window.decorView).containsAll(listOf("Ann · 1 Main St", "Bob · 1 Main St")))
        // the fleet sends no distance unit: kilometres, as the new trip's screen shows the route too
        assertEquals("120 km", detail.findViewById<TextView>(R.id.tvDistance)!!.text.toString())
        shown(detail.findViewById<View>(R.id.btnStartTrip)).performClick()
        confirm()
        // the screen's permission request is started too, in no fixed order
        val next = nextStarted(detail, BooksActivity::class.java)
        assertEquals("T1", next!!.getStringExtra("bookId"))
        assertEquals(2, server.trip("T1")["status"])
        // the home screen, still there, reloads the driver's trips from the server meanwhile
        val confirmed = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        idleUntil { !confirmed.isRefreshing }
        // the in-trip screen shows the started trip's passengers, a tab and a page each
        var screen = Robolectric.buildActivity(BooksActivity::class.java, next).setup()
        val inTrip = screen.get()
        val tabs = inTrip.findViewById<TabLayout>(R.id.pagerTabs)
        idleUntil { tabs?.tabCount == 2 && texts(tabs).containsAll(listOf("Ann", "Bob")) }
        // each tab's badge: the passenger's pick-up order, the first one's 1
        assertEquals(listOf("1", "2"), texts(tabs).filter { it.isNotEmpty() && it.all(Char::isDigit) })
        assertEquals(2, inTrip.findViewById<androidx.viewpager.widget.ViewPager>(R.id.pager)!!.adapter!!.count)
        // each passenger picked up and dropped off on the tab's page, paid in cash, and Done on the completion: home,
        // which opens the trip's pages again while a passenger is on it
        var home = main
        for (name in listOf("Ann", "Bob")) {
            for ((latitude, longitude) in listOf(52.38 to 4.9, 52.41 to 4.89)) {
                locate(latitude, longitude)
                generateSequence { shadowOf(screen.get()).nextStartedActivity }.count()
                shown(page(screen.get(), name).findViewById<com.ncorti.slidetoact.SlideToActView>(R.id.btn_arrived)).completeSlider()
                confirm()
                screen.newIntent(nextStarted(screen.get(), BooksActivity::class.java))
            }
            shown(page(screen.get(), name).findViewById<View>(R.id.btnCash)).performClick()
            shown(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPayFull)).performClick()
            shown(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm)).performClick()
            idleUntil { screen.get().findViewById<View>(R.id.tvDone)?.isShown == true }
            // the completion page names the passenger
            assertEquals(name, screen.get().findViewById<TextView>(R.id.tvFullNamePsg)!!.text.toString())
            shown(screen.get().findViewById<View>(R.id.tvDone)).performClick()
            home = Robolectric.buildActivity(MainActivity::class.java, nextStarted(screen.get(), MainActivity::class.java)).setup().get()
            if (name == "Ann") screen = Robolectric.buildActivity(BooksActivity::class.java, nextStarted(home, BooksActivity::class.java)).setup()
        }
        // the server has completed the trip; the confirmed list still shows it as the app stored it: a tap on its row opens
        // the in-trip screen, which finds no passenger left on it, clears the trip and goes home, whose list no longer
        // lists it, and the app keeps no trip
        assertEquals(3, server.trip("T1")["status"])
        val rows = home.findViewById<RecyclerView>(R.id.rvMyTrips)!!
        idleUntil { rows.childCount == 1 }
        shown(rows.getChildAt(0)).performClick()
        val ended = Robolectric.buildActivity(BooksActivity::class.java, nextStarted(home, BooksActivity::class.java)).setup().get()
        home = Robolectric.buildActivity(MainActivity::class.java, nextStarted(ended, MainActivity::class.java)).setup().get()
        assertTrue(ended.isFinishing)
        val list = home.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        idleUntil { "Springfield - Shelbyville" !in texts(list) }
        assertFalse("Springfield - Shelbyville" in texts(list))
        assertEquals(null, app.store.getCurrentTrip())
    }

    /** The page of [name]'s booking on the in-trip [screen], its tab tapped: the one the pager shows. */
    private fun page(screen: Activity, name: String): View {
        val tabs = screen.findViewById<TabLayout>(R.id.pagerTabs)!!
        idleUntil { (0 until tabs.tabCount).any { name in texts(tabs.getTabAt(it)!!.view) } }
        tap(tabs.getTabAt((0 until tabs.tabCount).first { name in texts(tabs.getTabAt(it)!!.view) })!!.view)
        val pager = screen.findViewById<androidx.viewpager.widget.ViewPager>(R.id.pager)!!
        return (0 until pager.childCount).map(pager::getChildAt).first { it.left == pager.scrollX }
    }

    @Test
    fun aPassengersPickUpKeepsTheTripsPagesOnTheInTripScreen() {
        trip("T6", "driver")
        passenger("T6", "B6", "Ann")
        passenger("T6", "B7", "Bob")
        locate(52.38, 4.9)
        val detail = Robolectric.buildActivity(ScheduleDetailActivity::class.java, ScheduleDetailActivity.createIntent(context, "T6", 1)).setup().get()
        idleUntil { texts(detail.window.decorView).any { it.startsWith("Ann") } }
        shown(detail.findViewById<View>(R.id.btnStartTrip)).performClick()
        confirm()
        val screen = Robolectric.buildActivity(BooksActivity::class.java, nextStarted(detail, BooksActivity::class.java)).setup()
        val pager = screen.get().findViewById<androidx.viewpager.widget.ViewPager>(R.id.pager)!!
        idleUntil { pager.adapter?.count == 2 && pager.childCount == 2 }
        // Ann's page (the first): the driver slides its pick-up and answers OK
        shown(pager.getChildAt(0).findViewById<com.ncorti.slidetoact.SlideToActView>(R.id.btn_arrived)).completeSlider()
        confirm()
        // the page opens the screen on top again with Ann's booking: the trip's pages stay, at Ann's
        screen.newIntent(nextStarted(screen.get(), BooksActivity::class.java))
        val tabs = screen.get().findViewById<TabLayout>(R.id.pagerTabs)
        idleUntil { tabs?.tabCount == 2 && texts(tabs).containsAll(listOf("Ann", "Bob")) }
        assertEquals("engaged", server.bookingStatus("driver", "B6"))
        assertTrue(texts(tabs).containsAll(listOf("Ann", "Bob")))
        assertTrue("Ann" in texts(tabs!!.getTabAt(tabs.selectedTabPosition)!!.view))
        // Ann on board, her page's slide asks to drop her off, one space before her name
        shown(page(screen.get(), "Ann").findViewById<com.ncorti.slidetoact.SlideToActView>(R.id.btn_arrived)).completeSlider()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Drop off Ann here?", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun aPassengersRequestIsAcceptedAndATakenOneOrATripWithoutPassengersIsRefused() {
        trip("T2", null)
        passenger("T2", "B3", "Ann")
        // the route's requests, as the intercity tab lists them
        val (main, tab) = intercityTab()
        val requests = tab.findViewById<View>(R.id.requestsFrame)!!.findViewById<RecyclerView>(R.id.rvRoute)!!
        idleUntil { requests.childCount == 1 }
        shown(requests.getChildAt(0)).performClick()
        // a trip not yet the driver's shows no passengers
        val list = Robolectric.buildActivity(ListRequestsTripActivity::class.java, started(main, ListRequestsTripActivity::class.java)).setup().get()
        val detail = openFrom(list, "Start the trip")
        val button = shown(detail.findViewById<TextView>(R.id.btnStartTrip))
        assertEquals(context.getString(R.string.accept_trip), button.text.toString())
        // another driver takes it first: the server refuses, and the screen says so
        server.trip("T2")["driverId"] = "someone else"
        tap(button)
        val taken = context.getString(R.string.error_another_driver_accept, "#T2")
        idleUntil { taken in texts(detail.window.decorView) }
        assertTrue(taken in texts(detail.window.decorView))
        assertFalse(detail.isFinishing)
        server.trip("T2")["driverId"] = null
        tap(button)
        idleUntil { detail.isFinishing }
        assertEquals(driver.userId, server.trip("T2")["driverId"])

        // a trip of the driver's with no passenger can't start
        server.addTrip("driver", "T3", "R1", "2000-01-01T08:00:00.000Z", 4)
        val empty = Robolectric.buildActivity(ScheduleDetailActivity::class.java,
            ScheduleDetailActivity.createIntent(context, "T3", 1)).setup().get()
        idleUntil { texts(empty.window.decorView).any { it.contains("Start the trip") } }
        shown(empty.findViewById<View>(R.id.btnStartTrip)).performClick()
        confirm()
        idleUntil { texts(empty.window.decorView).contains(context.getString(R.string.warning_minimum_seats)) }
        assertEquals(1, server.trip("T3")["status"])
    }

    /** Cancels, as the driver does from the home screen's list, the trip whose row shows [seats] (booked/offered). */
    private fun cancel(list: View, seats: String) {
        val rows = list.findViewById<RecyclerView>(R.id.rvMyTrips)!!
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvSeat)?.text?.toString() == seats }
        // the driver swipes the row open to its action
        row.findViewById<com.daimajia.swipe.SwipeLayout>(R.id.swipe)!!.open(false)
        tap(row.findViewById(R.id.action)!!)
        shown((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE)).performClick()
    }

    @Test
    fun aTripCancelledFromTheHomeListEndsOnTheServerUntilItHasStarted() {
        trip("T4", "driver")
        passenger("T4", "B4", "Ann")
        server.addTrip("driver", "T5", "R1", "2099-06-02T08:00:00.000Z", 3)
        passenger("T5", "B5", "Bob")
        // the driver pulls the confirmed list to load it from the server
        val main = Robolectric.buildActivity(MainActivity::class.java, home).setup().get()
        val list = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(list) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { texts(list).count { it == "Springfield - Shelbyville" } == 2 }
        cancel(list, "2/4")
        idleUntil { texts(list).count { it == "Springfield - Shelbyville" } == 1 }
        assertEquals(4, server.trip("T4")["status"])
        // the other trip started meanwhile: too late to cancel it
        server.trip("T5")["status"] = 2
        cancel(list, "2/3")
        val late = context.getString(R.string.error_cancel_trip_overtime)
        idleUntil { ShadowDialog.getShownDialogs().any { it.isShowing && late in texts(it.window!!.decorView) } }
        assertTrue(ShadowDialog.getShownDialogs().any { it.isShowing && late in texts(it.window!!.decorView) })
        assertEquals(2, server.trip("T5")["status"])
    }

    /** A tap as the user makes it: taps closer than half a second apart count once. */
    private fun tap(view: View) {
        shown(view).performClick()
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
        pick(shown(calendar.findViewById(R.id.calendarView)), day)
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

        val list = schedule(main, tab).findViewById<RecyclerView>(R.id.rvTrip)!!
        idleUntil { list.childCount == 1 }
        assertEquals(context.getString(R.string.trip_seats, 0, 1), list.getChildAt(0).findViewById<TextView>(R.id.tvTripSeats)!!.text.toString())
        assertTrue(server.trip("IC1")!!["startTime"].toString().startsWith(day.toString()))
    }
}
