package com.ralvalix.driver.ui.main

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import global.taas.wez.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.google.gson.Gson
import com.ralvalix.driver.data.source.QUpService
import com.ralvalix.driver.ui.change_password.ChangePasswordActivity
import com.ralvalix.driver.ui.dipatching.DispatchActivity
import com.ralvalix.driver.ui.launcher.LauncherActivity
import org.robolectric.RuntimeEnvironment
import unnamed.AccountFragment
import unnamed.BookOffSetting
import unnamed.MapFragment
import unnamed.ReportFragment
import unnamed.TripsFragment
import unnamed.SpaceNavigationView
import unnamed.SqlPersistentStore
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.locate
import com.ralvalix.driver.nextStarted
import com.ralvalix.driver.shown
import com.google.android.material.tabs.TabLayout
import java.time.DayOfWeek
import java.time.LocalDate
import unnamed.CurrencyFormatter
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit builds one test-class instance per test method, so each test gets its own
     * SignedInDriver and no server or driver state carries over.
     */
    private val app = SignedInDriver()
    /**
     * Getters rather than stored values, each reading through to app.
     */
    private val context get() = app.context
    private val server get() = app.server
    private val driver get() = app.driver

    @After
    fun tearDown() = app.stop()

    @Test
    fun aSignedInDriverReachesTheHomeScreenAndGoesAvailableThenBooksOff() {
        // signIn() returns a nullable intent, and !! fails the test at once if there is none.
        val main = Robolectric.buildActivity(MainActivity::class.java, app.signIn()!!).setup().get()
        val bar = main.findViewById<SpaceNavigationView>(R.id.customBottomBar)!!
        // The centre button is not set when setup() returns, so every test waits for it before
        // touching the bar.
        idleUntil { bar.centreButton != null }
        // the four pages, each with its tab in the bar around the centre button
        assertEquals(4, (0 until bar.childCount).count { bar.getChildAt(it) is FrameLayout })
        val pages = listOf(TripsFragment::class.java, MapFragment::class.java, ReportFragment::class.java, AccountFragment::class.java)
        // Each of the four page classes must have an instance among the fragments held by the
        // activity's fragment manager.
        assertTrue(pages.all { page -> main.supportFragmentManager.fragments.any { page.isInstance(it) } })

        shown(bar.centreButton).performClick()
        // the server's answer reaches the app after the server has the driver available
        idleUntil { driver.status == 1 && main.viewModel!!.getBookStatus() == 1 }
        // These tests read driver.status as 0 before going available, 1 when available and 2 when
        // booked off.
        assertEquals(1, driver.status)

        shown(bar.centreButton).performClick()
        // the book-off dialog, not another one that the home screen shows
        var bookOff: View? = null
        // also keeps the view found inside the condition, so the click below uses the same button
        // the wait saw.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn30Min)?.also { bookOff = it } != null }
        shown(bookOff).performClick()
        idleUntil { driver.status == 2 }
        // The book-off ends 30 minutes after the click. A check a few seconds later gives, for
        // example, 29.9, which is inside the accepted range of above 29 and at most 30.
        val minutesLeft = (driver.bookedOffUntil - System.currentTimeMillis()) / 60_000.0
        assertTrue(minutesLeft > 29 && minutesLeft <= 30)
    }

    @Test
    fun theBottomBarStillSelectsThePageChosenAfterTheHomeScreenIsRecreated() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, app.signIn()).setup()
        val bar = controller.get().findViewById<SpaceNavigationView>(R.id.customBottomBar)!!
        idleUntil { bar.centreButton != null }
        // the last tab, right of the centre button: the account page
        shown(bar.getChildAt(4)).performClick()
        // a rotation, say: the home screen and its bar are built again
        val again = controller.recreate().get().findViewById<SpaceNavigationView>(R.id.customBottomBar)!!
        idleUntil { again.centreButton != null }
        // Reads a bar cell's icon tint, taken from the first ImageView child of the cell's
        // FrameLayout, or null if that icon has no tint list.
        val tint = { cell: Int -> ((again.getChildAt(cell) as FrameLayout).getChildAt(0) as ImageView).imageTintList?.defaultColor }
        // After recreation, the first cell has the disabled colour and the last cell the selected
        // green, so the choice made before recreation survived.
        assertEquals(controller.get().getColor(R.color.text_disable), tint(0))
        assertEquals(controller.get().getColor(R.color.green_book), tint(4))
    }

    @Test
    fun aCampaignsNotificationIsReportedOnceAsTheHomeScreenOpens() {
        // The extras the home screen reads when it is opened from a notification, with the
        // campaign id to report.
        val intent = app.signIn()!!.putExtra("is_from_notification", true).putExtra("campaignId", "c1")
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idleUntil { server.trackedCampaigns().isNotEmpty() }
        // the home screen's delayed steps have all run
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
        // Exactly one entry, so no later step reported the campaign again.
        assertEquals(listOf("c1"), server.trackedCampaigns())
    }

    @Test
    fun aBookOffWhoseTimeHasPassedMakesTheDriverAvailableAtTheNextStart() {
        val intent = app.signIn()!!
        // Status 2 marks the driver as booked off on the server before the home screen starts.
        driver.status = 2
        // Booked off for 30 minutes, 31 minutes ago.
        SqlPersistentStore(context).setDriverSettings(true, null,
            Gson().toJson(BookOffSetting(30, System.currentTimeMillis() - 31 * 60_000L)))
        // The home screen starts with the expired book-off already stored, which ended one minute
        // ago, and must set the driver available on its own.
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idleUntil { driver.status == 1 }
        assertEquals(1, driver.status)
    }

    @Test
    fun aFirstLoginWhoseReplyAsksForANewPasswordOpensTheChangePasswordScreenUntilItIsChanged() {
        // The server's driver record has an incomplete profile and must change its password on
        // this login.
        driver.profileComplete = false
        driver.mustChangePassword = true
        val main = Robolectric.buildActivity(MainActivity::class.java, app.signIn()!!).setup().get()
        // Drains every activity the home screen started, since the change-password screen need not
        // be the first.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        val change = started.firstOrNull { it.component?.className == ChangePasswordActivity::class.java.name }
        // On failure, the message lists all started intents.
        assertTrue(started.toString(), change != null)
        // the driver changes it there: the next start, from the launcher, asks for it no more
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java, change).setup().get()
        screen.findViewById<EditText>(R.id.edtCurrentPassword)!!.setText("secret")
        // The new password is typed identically in both fields.
        screen.findViewById<EditText>(R.id.edtNewPassword)!!.setText("better1")
        screen.findViewById<EditText>(R.id.edtConfirmPassword)!!.setText("better1")
        shown(screen.findViewById<View>(R.id.btnChangePassword)).performClick()
        // A finishing screen is taken as the change being accepted.
        idleUntil { screen.isFinishing }
        // A fresh launcher start, as after the app is closed. nextStarted takes the intent it
        // started for the home screen.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java,
            Intent(Intent.ACTION_MAIN).setClass(context, LauncherActivity::class.java)).setup().get()
        val next = Robolectric.buildActivity(MainActivity::class.java, nextStarted(launcher, MainActivity::class.java)).setup().get()
        // Drains every activity the new home screen started and keeps their class names, with null
        // where an intent has no component.
        val startedNext = generateSequence { shadowOf(next).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(startedNext.toString(), ChangePasswordActivity::class.java.name in startedNext)
    }

    @Test
    fun anOfferPushedAfterTheConnectionDroppedAndCameBackReachesTheDriver() {
        val main = Robolectric.buildActivity(MainActivity::class.java, app.signIn()).setup().get()
        val bar = main.findViewById<SpaceNavigationView>(R.id.customBottomBar)!!
        idleUntil { bar.centreButton != null }
        // the location service the home screen starts, which takes the offers
        val service = Robolectric.buildService(QUpService::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
            .create().startCommand(0, 1)
        // Closes the server's open connections, so the app must reconnect before the offer can
        // reach it.
        server.dropConnections()
        // offerInterval is a string of milliseconds: 60000 is one minute.
        val offer = mutableMapOf<String, Any>("bookId" to "b1", "status" to "offered", "offerInterval" to "60000", "requestId" to "r-b1")
        // pushed once the app's socket is logged in again
        idleUntil { server.loggedIn("driver") }
        server.offerBooking("driver", offer)
        // The offer must start the dispatch screen carrying the booking id. A null intent fails
        // the comparison.
        assertEquals("b1", nextStarted(main, DispatchActivity::class.java)?.getStringExtra("bookId"))
        service.destroy()
    }

    @Test
    fun theMapPageEntersTheQueueNearTheDriverShowsThePlaceAndLeavesIt() {
        // The server gets the airport queue before the driver's position is set and the home
        // screen starts.
        server.addQueue("airport")
        locate(10.77, 106.7)
        val main = Robolectric.buildActivity(MainActivity::class.java, app.signIn()).setup().get()
        val bar = main.findViewById<SpaceNavigationView>(R.id.customBottomBar)!!
        idleUntil { bar.centreButton != null }
        // the second tab, left of the centre button: the map page
        shown(bar.getChildAt(1)).performClick()
        // requireView throws if the map fragment has no view yet.
        val page = main.supportFragmentManager.fragments.first { it is MapFragment }.requireView()
        val queue = { page.findViewById<TextView>(R.id.tvQueue)!!.text.toString() }
        // The label first offers the airport queue. After the tap it must show position 1.
        idleUntil { queue() == main.getString(R.string.map_queue_offered, "airport") }
        shown(page.findViewById<View>(R.id.btnQueue)).performClick()
        idleUntil { queue() == main.getString(R.string.map_queue_position, "1", "airport") }
        assertEquals(main.getString(R.string.map_queue_position, "1", "airport"), queue())
        // The server's airport queue holds only this driver.
        assertEquals(listOf(driver), server.queue("airport"))
        // the driver's next tap comes after the button's guard against a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        shown(page.findViewById<View>(R.id.btnQueue)).performClick()
        idleUntil { queue() == main.getString(R.string.map_queue_offered, "airport") }
        assertEquals(main.getString(R.string.map_queue_offered, "airport"), queue())
        assertTrue(server.queue("airport").isEmpty())
    }

    @Test
    fun theReportsPageShowsTheWeekOfTheTabPressedAndTheCalendarsMonths() {
        // If today is a Thursday, with(MONDAY) gives this week's Monday and minusWeeks(1) the
        // Monday before. Booking L1 at 10:00 UTC on that day therefore falls in the previous week.
        val lastWeek = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(1)
        server.completeBooking("driver", "L1", "transport", 9.0, "${lastWeek}T10:00:00.000Z")
        // the fleet takes euros too: a ride of this week was paid in euros
        app.fleet.otherCurrencies.add("EUR")
        // completeBooking returns the booking's map; setting currencyISO marks today's booking as
        // paid in euros.
        server.completeBooking("driver", "E1", "transport", 5.0, "${LocalDate.now()}T10:00:00.000Z")["currencyISO"] = "EUR"
        val main = Robolectric.buildActivity(MainActivity::class.java, app.signIn()).setup().get()
        val bar = main.findViewById<SpaceNavigationView>(R.id.customBottomBar)!!
        idleUntil { bar.centreButton != null }
        shown(bar.getChildAt(3)).performClick()
        val page = main.supportFragmentManager.fragments.first { it is ReportFragment }.requireView()
        val tabs = page.findViewById<TabLayout>(R.id.tabLayout)!!
        val total = { page.findViewById<TextView>(R.id.tvTotal)!!.text.toString() }
        // Tab 11, the last of twelve, is this week and is selected first. The wait also needs a
        // total to be drawn.
        idleUntil { tabs.getTabAt(11)?.isSelected == true && total().isNotEmpty() }
        // the tab left of this week's: the week before
        shown(tabs.getTabAt(10)!!.view).performClick()
        // Only L1, 9.0 in USD, falls in the week before.
        idleUntil { total() == CurrencyFormatter.format("USD", 9.0) }
        assertEquals(CurrencyFormatter.format("USD", 9.0), total())
        // the currency chosen: the reports of this week in euros
        shown(page.findViewById<TextView>(R.id.tvCurrency)).performClick()
        var euros: View? = null
        // Searches the latest dialog's decor view for views whose text is EUR and keeps the first,
        // the row for that currency.
        idleUntil { ShadowDialog.getLatestDialog()?.window?.decorView?.let { d -> ArrayList<View>().also { d.findViewsWithText(it, "EUR", View.FIND_VIEWS_WITH_TEXT) }.firstOrNull() }?.also { euros = it } != null }
        shown(euros).performClick()
        idleUntil { total() == CurrencyFormatter.format("EUR", 5.0) }
        assertEquals("EUR", page.findViewById<TextView>(R.id.tvCurrency)!!.text.toString())
        // Only E1, 5.0 in euros, counts toward this week's total in euros.
        assertEquals(CurrencyFormatter.format("EUR", 5.0), total())
        // the calendar's monthly choice: the tabs are the last twelve months, this one last
        shown(page.findViewById<View>(R.id.imgCalendar)).performClick()
        var monthly: View? = null
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnMonthly)?.also { monthly = it } != null }
        shown(monthly).performClick()
        idleUntil { tabs.getTabAt(11)?.isSelected == true }
        // After the monthly choice there are twelve tabs, and the last one is labelled this month
        // and selected.
        assertEquals(12, tabs.tabCount)
        assertEquals(main.getString(R.string.this_month), tabs.getTabAt(11)!!.text)
    }
}
