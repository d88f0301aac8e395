/*
 * Runs one marketplace job from the nearby list to completion. Job m1 is seeded with a fare,
 * pickup coordinates and a destination; its detail is opened from the nearby tab and accepted,
 * which books it. The trip screen is then driven through arrived, engaged, droppedOff and a cash
 * payment to completed, and the server's status is checked at each step. Some slides start
 * BooksActivity anew, so slideTo builds the new instance from the started intent and later steps
 * act on it.
 */
package com.ralvalix.driver.ui.marketplace_detail

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ncorti.slidetoact.SlideToActView
import com.ralvalix.driver.locate
import com.ralvalix.driver.nextStarted
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.main.MainActivity
import global.taas.wez.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.shown
import unnamed.BookDetailFragment
import unnamed.PaymentCompletedDoneFragment
import unnamed.PaymentFragment

/** The fleet's open marketplace jobs: one taken from its detail runs as an offered booking does. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MarketplaceTest {
    private val app = SignedInDriver()
    private val server get() = app.server

    @After
    fun tearDown() {
        app.stop()
    }

    /**
     * The fragment shown in contentFrame; its type tells which step of the trip is on screen.
     */
    private fun page(books: BooksActivity) = books.supportFragmentManager.findFragmentById(R.id.contentFrame)

    /**
     * Booking m1's status as the server holds it for the driver account.
     */
    private fun status() = server.bookingStatus("driver", "m1")

    /** The driver slides the in-trip page's arrived / pick-up / drop-off bar; gives the in-trip screen opened anew once the server has [next]. */
    private fun slideTo(books: BooksActivity, next: String): BooksActivity {
        // Drains the intents started earlier, so only those caused by this slide are looked at
        // below. count() forces the sequence, which stops at the first null.
        generateSequence { shadowOf(books).nextStartedActivity }.count()
        shown(books.findViewById<SlideToActView>(R.id.btn_arrived)).completeSlider()
        var again: Intent? = null
        idleUntil {
            // Keeps the last BooksActivity intent from this poll. The elvis keeps one found in an
            // earlier poll, since each poll empties the queue.
            again = generateSequence { shadowOf(books).nextStartedActivity }.lastOrNull { it.component?.className == BooksActivity::class.java.name } ?: again
            status() == next && again != null
        }
        assertEquals(next, status())
        return Robolectric.buildActivity(BooksActivity::class.java, again).setup().get()
    }

    @Test
    fun anOpenJobTakenFromTheNearbyListRunsFromArrivalToPaymentAndCompletion() {
        app.fleet.marketplace = true
        locate(52.37, 4.89)
        val job = server.addMarketplaceJob("demo", "m1", "2030-01-05 10:00", "5 Dam Sq")
        job["fare"] = 12.5
        @Suppress("UNCHECKED_CAST") val request = job["request"] as MutableMap<String, Any>
        (request["pickup"] as MutableMap<String, Any>)["geo"] = listOf(4.89, 52.37)
        request["destination"] = mapOf("address" to "9 Quay St", "geo" to listOf(4.89, 52.41))
        val main = Robolectric.buildActivity(MainActivity::class.java, app.signIn()).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)!!
        idleUntil { tabs.tabCount == 2 }
        shown(tabs.getTabAt(1)!!.view).performClick()
        val rows = main.findViewById<RecyclerView>(R.id.rvNearby)!!
        // The single seeded job gives the list one row.
        idleUntil { rows.childCount == 1 }
        shown(rows.getChildAt(0)).performClick()

        val detail = Robolectric.buildActivity(MarketPlaceDetailActivity::class.java, nextStarted(main, MarketPlaceDetailActivity::class.java)).setup().get()
        assertEquals("5 Dam Sq", detail.findViewById<TextView>(R.id.tvMarketPickup)!!.text.toString())
        shown(detail.findViewById<View>(R.id.btnMarketAccept)).performClick()
        val books = Robolectric.buildActivity(BooksActivity::class.java, nextStarted(detail, BooksActivity::class.java)).setup().get()
        // Accepting from the detail books the job at once.
        assertEquals("booked", status())
        idleUntil { page(books) is BookDetailFragment }
        assertEquals("5 Dam Sq", books.findViewById<TextView>(R.id.tvPickUp)!!.text.toString())

        // arrival at the pick-up, the pick-up, the drop-off at the destination, then the payment
        shown(books.findViewById<SlideToActView>(R.id.btn_arrived)).completeSlider()
        // Arrival keeps the same screen; the second button switching to the pick-up label shows
        // that it has updated.
        idleUntil { status() == "arrived" && books.findViewById<TextView>(R.id.btn_arrived2)!!.text == books.getString(R.string.pick_up) }
        assertEquals("arrived", status())
        val onBoard = slideTo(books, "engaged")
        // Moves the device to the destination's coordinates before the drop-off slide.
        locate(52.41, 4.89)
        val payment = slideTo(onBoard, "droppedOff")
        idleUntil { page(payment) is PaymentFragment }
        shown(payment.findViewById<View>(R.id.btnCash)).performClick()
        // Each dialog is taken as the latest one shown: pay in full, then confirm.
        shown(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPayFull)).performClick()
        shown(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm)).performClick()
        idleUntil { page(payment) is PaymentCompletedDoneFragment }
        assertEquals("completed", status())
    }
}
