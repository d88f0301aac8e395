/*
 * Checks the fee adjustment and cash payment of a booking at its drop-off. Each test first drives
 * a server booking through arrival, pickup and drop-off, waiting on each status. It then opens a
 * new in-trip screen, which starts on the payment page. From there it opens the subtotal page or
 * the cash dialogs and checks the totals shown and what the server records. The tests share one
 * signed-in driver, whose server and stored bookings the assertions read.
 */
package com.ralvalix.driver.ui.bookings

import android.location.Location
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.shown
import com.ralvalix.driver.texts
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
import org.robolectric.shadows.ShadowDialog
import unnamed.PaymentSubTotalFragment

/** The fee adjustment page of a dropped-off booking, over its payment page. */
@RunWith(RobolectricTestRunner::class)
class PaymentSubTotalTest {
    private val app = SignedInDriver()

    @Before
    fun setUp() {
        app.fleet.googleKey = "k1"
        // The fleet's key is set before signIn, as in every test file here.
        app.signIn()
    }

    @After
    fun tearDown() = app.stop()

    /**
     * A fix with the provider name "gps" and a timestamp of now, used to place the driver at the
     * pickup and destination.
     */
    private fun at(lat: Double, lng: Double) = Location("gps").apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() }

    /** A booking of 12.50 whose other fees the driver may set, run to its drop-off; its payment page. */
    private fun droppedOff(bookId: String, vararg fees: Pair<String, Any>): BooksActivity {
        val booking = app.server.addBooking("driver", bookId, "booked")
        // The extra fees are written first, so a pair with the same name as a later key (fare,
        // otherFeeActive, editOtherFees, request) is overwritten by it.
        booking.putAll(fees)
        booking["fare"] = 12.5
        booking["otherFeeActive"] = true
        booking["editOtherFees"] = true
        booking["request"] = mapOf(
            "pickup" to mapOf("address" to "1 Station Sq", "geo" to listOf(4.9, 52.38)),
            "destination" to mapOf("address" to "9 Quay St", "geo" to listOf(4.89, 52.41)))
        val books = Robolectric.buildActivity(BooksActivity::class.java, BooksActivity.newIntent(app.context, bookId)).setup().get()
        // the screen loads the booking from the server and shows its page
        idleUntil { books.supportFragmentManager.findFragmentById(R.id.contentFrame) != null }
        val trip = books.viewModel!!
        trip.callArrived(trip.getBook(bookId)!!, at(52.38, 4.9), null, "driver")
        // Each step waits for the status its call leads to before the next call, which reads the
        // booking again through getBook.
        idleUntil { trip.statusEvents.value?.second == 3 }
        trip.callPickup(trip.getBook(bookId)!!, at(52.38, 4.9))
        idleUntil { trip.statusEvents.value?.second == 4 }
        trip.onDropOff(bookId, at(52.41, 4.89))
        idleUntil { trip.statusEvents.value?.second == 5 }
        // A second screen is built for the same id, so it starts from the dropped-off booking
        // rather than from the first screen's state.
        return Robolectric.buildActivity(BooksActivity::class.java, BooksActivity.newIntent(app.context, bookId)).setup().get()
    }

    /** The subtotal page, opened from the payment page. */
    private fun subTotal(books: BooksActivity): View {
        shown(books.findViewById<View>(R.id.btnSubTotal)).performClick()
        // Waits until the fragment is both added and has a view, since requireView below fails on
        // a fragment without one.
        idleUntil { books.supportFragmentManager.fragments.any { it is PaymentSubTotalFragment && it.view != null } }
        return books.supportFragmentManager.fragments.first { it is PaymentSubTotalFragment }.requireView()
    }

    @Test
    fun anOtherFeeAddedOnTheSubtotalPageIsInTheTotalThatCompletesTheBooking() {
        val books = droppedOff("S1")
        val page = subTotal(books)
        assertTrue(page.findViewById<TextView>(R.id.tvBasicFee)!!.text.contains("12.5"))
        // Save stays disabled until some fee is changed.
        assertFalse(page.findViewById<View>(R.id.btn_save)!!.isEnabled)
        shown(page.findViewById<View>(R.id.tvOtherFee)).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edtOtherFee)!!.setText("3")
        shown(dialog.findViewById<View>(R.id.btnEdit)).performClick()
        assertTrue(page.findViewById<TextView>(R.id.tvOtherFee)!!.text.contains("3"))
        // the page saves the adjusted receipt, then the payment page shows its new total
        shown(page.findViewById<View>(R.id.btn_save)).performClick()
        idleUntil { books.supportFragmentManager.fragments.none { it is PaymentSubTotalFragment } }
        // The fare of 12.5 plus the other fee of 3 gives 15.5.
        assertTrue(books.findViewById<TextView>(R.id.tvTotal)!!.text.contains("15.5"))

        // the passenger hands over the new total exactly: no change, the booking completes
        val cash = cashDialog(books, R.id.btnPayFull)
        // Paying in full fills the amount with the total.
        assertEquals("15.5", cash.findViewById<EditText>(R.id.edtAmount)!!.text.toString())
        shown(cash.findViewById<View>(R.id.btnConfirm)).performClick()
        idleUntil { app.driver.bookings.first()["status"] == "completed" }
        val payment = app.driver.bookings.first()["payment"] as Map<*, *>
        // A delta of 0.0 asks for exactly 15.5.
        assertEquals(15.5, (payment["total"] as Number).toDouble(), 0.0)
    }

    @Test
    fun aHeavyTrafficFeeTheDriverMayNotEditStaysInTheSubtotal() {
        // the fleet's heavy-traffic fee applies, and the driver may not switch it off
        val books = droppedOff("S5", "heavyTraffic" to 2.0, "isHeavyTraffic" to true)
        val page = subTotal(books)
        shown(page.findViewById<View>(R.id.tvOtherFee)).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edtOtherFee)!!.setText("3")
        shown(dialog.findViewById<View>(R.id.btnEdit)).performClick()
        shown(page.findViewById<View>(R.id.btn_save)).performClick()
        idleUntil { books.supportFragmentManager.fragments.none { it is PaymentSubTotalFragment } }
        // 12.5 fare plus 2.0 heavy traffic plus 3 other fee gives 17.5, so the heavy-traffic fee
        // is kept alongside the other fee.
        assertTrue(books.findViewById<TextView>(R.id.tvTotal)!!.text.contains("17.5"))
    }

    /**
     * Opens the cash choice, taps [choice], and returns whichever dialog is latest after that,
     * which is the amount dialog.
     */
    private fun cashDialog(books: BooksActivity, choice: Int): android.app.Dialog {
        shown(books.findViewById<View>(R.id.btnCash)).performClick()
        shown(ShadowDialog.getLatestDialog().findViewById<View>(choice)).performClick()
        return ShadowDialog.getLatestDialog()
    }


    @Test
    fun lessCashThanTheTotalIsRefused() {
        val books = droppedOff("S3")
        val cash = cashDialog(books, R.id.btnPayFull)
        cash.findViewById<EditText>(R.id.edtAmount)!!.setText("10")
        shown(cash.findViewById<View>(R.id.btnConfirm)).performClick()
        // The message is read from any text in the screen's view tree.
        idleUntil { texts(books.window.decorView).any { it.startsWith("The amount must be at least") } }
        assertTrue(texts(books.window.decorView).any { it.startsWith("The amount must be at least") && it.contains("12.5") })
        // The refused amount of 10 leaves the dialog open and the booking still droppedOff.
        assertTrue(cash.isShowing)
        assertEquals("droppedOff", app.driver.bookings.first()["status"])
    }

    @Test
    fun aPartialCashPaymentCompletesAsPartial() {
        val books = droppedOff("S4")
        val cash = cashDialog(books, R.id.btnPayPartial)
        assertFalse(cash.findViewById<View>(R.id.btnConfirm)!!.isEnabled)
        cash.findViewById<EditText>(R.id.edtAmount)!!.setText("12.5")
        // An amount equal to the 12.5 total does not count as partial, so confirm stays disabled,
        // as it does with no amount.
        assertFalse(cash.findViewById<View>(R.id.btnConfirm)!!.isEnabled)
        cash.findViewById<EditText>(R.id.edtAmount)!!.setText("5")
        shown(cash.findViewById<View>(R.id.btnConfirm)).performClick()
        idleUntil { app.driver.bookings.first()["status"] == "completed" }
        val payment = app.driver.bookings.first()["payment"] as Map<*, *>
        assertEquals(true, payment["isPartial"])
        // a cash one (type 1) completes without the passenger's amount
        assertFalse(payment.containsKey("paxAmount"))
    }

    @Test
    fun anEmptyOtherFeeIsRefused() {
        val books = droppedOff("S2")
        val page = subTotal(books)
        shown(page.findViewById<View>(R.id.tvOtherFee)).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edtOtherFee)!!.setText("")
        assertFalse(dialog.findViewById<View>(R.id.btnEdit)!!.isEnabled)
        // A lone point parses to no number, so it keeps the edit button disabled just as an empty
        // field does.
        dialog.findViewById<EditText>(R.id.edtOtherFee)!!.setText(".")
        assertFalse(dialog.findViewById<View>(R.id.btnEdit)!!.isEnabled)
    }
}
