/*
 * Checks two ways the payment of a dropped-off booking can fail on the in-trip screen. Each test
 * runs a server booking to its drop-off, then opens a new screen on its payment page. One test
 * pays cash after the server-side booking has been set to canceled, and expects an error with the
 * payment page kept. The other pays by card against a declined card, and expects the passenger to
 * be offered other methods under a countdown. A places server runs for each test; its address is
 * passed through a system property.
 */
package com.ralvalix.driver.ui.bookings

import android.app.Dialog
import android.location.Location
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.places.PlacesStandIn
import unnamed.Booking
import unnamed.PaymentFragment
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.shown

/** The payment of a dropped-off booking on the in-trip screen: a completion the server refuses, a card it declines. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    private val app = SignedInDriver()
    /**
     * These getters read the current signed-in driver's parts on each use.
     */
    private val context get() = app.context
    private val server get() = app.server
    private val driver get() = app.driver
    private lateinit var places: PlacesStandIn

    @Before
    fun setUp() {
        places = PlacesStandIn.start()
        // The places address is set before signIn and cleared in tearDown before the places server
        // and the app are stopped.
        System.setProperty("places.host", places.httpUrl())
        app.fleet.googleKey = "k1"
        app.signIn()
    }

    @After
    fun tearDown() {
        System.clearProperty("places.host")
        places.stop()
        app.stop()
    }

    private fun at(lat: Double, lng: Double) = Location("gps").apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() }

    /** A booking of 12.50 run to its drop-off, then the in-trip screen opened for it as the trip page does. */
    private fun droppedOff(bookId: String, paymentType: Int? = null): BooksActivity {
        val booking = server.addBooking("driver", bookId, "booked")
        booking["fare"] = 12.5
        booking["request"] = mapOf(
            "pickup" to mapOf("address" to "1 Station Sq", "geo" to listOf(4.9, 52.38)),
            "destination" to mapOf("address" to "9 Quay St", "geo" to listOf(4.89, 52.41))) +
            listOfNotNull(paymentType?.let { "paymentType" to it })
        val books = Robolectric.buildActivity(BooksActivity::class.java, BooksActivity.newIntent(context, bookId)).setup().get()
        // the screen loads the booking from the server and shows its page
        idleUntil { page(books) != null }
        val trip = books.viewModel!!
        trip.callArrived(trip.getBook(bookId)!!, at(52.38, 4.9), null, "driver")
        idleUntil { trip.statusEvents.value?.second == 3 }
        trip.callPickup(trip.getBook(bookId)!!, at(52.38, 4.9))
        idleUntil { trip.statusEvents.value?.second == 4 }
        trip.onDropOff(bookId, at(52.41, 4.89))
        idleUntil { trip.statusEvents.value?.second == 5 }
        // A new screen is opened for the same id, so it starts from the dropped-off booking.
        return Robolectric.buildActivity(BooksActivity::class.java, BooksActivity.newIntent(context, bookId)).setup().get()
    }

    private fun payCash(books: BooksActivity) {
        shown(books.findViewById<View>(R.id.btnCash)).performClick()
        shown(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPayFull)).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("12.5", dialog.findViewById<EditText>(R.id.edtAmount)!!.text.toString())
        // Twenty against the prefilled 12.5 leaves 7.5 of change, which brings up the change
        // dialog confirmed below.
        dialog.findViewById<EditText>(R.id.edtAmount)!!.setText("20")
        shown(dialog.findViewById<View>(R.id.btnConfirm)).performClick()
        // the change to hand back, then the payment
        shown(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm)).performClick()
    }


    private fun page(books: BooksActivity) = books.supportFragmentManager.findFragmentById(R.id.contentFrame)

    @Test
    fun aCompletionTheServerRefusesKeepsThePayment() {
        val books = droppedOff("B2")
        // the operator cancelled the booking meanwhile: the server no longer completes it
        driver.bookings.first()["status"] = "canceled"
        payCash(books)
        val refused = context.getString(R.string.error_complete_refused)
        idleUntil { texts(books.window.decorView).contains(refused) }
        assertTrue(texts(books.window.decorView).contains(refused))
        // After the refusal the screen stays on the payment page and the server keeps the canceled
        // status.
        assertTrue(page(books) is PaymentFragment)
        assertEquals("canceled", driver.bookings.first()["status"])
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aRefusedCardAsksThePassengerForAnotherMethodWithACountdown() {
        val books = droppedOff("B3", Booking.PERSONAL)
        server.declineCard("driver", "B3", 0.0)
        shown(books.findViewById<View>(R.id.btnPay)).performClick()
        var dialog: Dialog? = null
        // Only a showing dialog with a yes button is taken, since the latest dialog may be an
        // earlier one.
        idleUntil { dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.btnYes) != null }; dialog != null }
        val shown = dialog!!
        val otherMethods = shown.findViewById<Button>(R.id.btnYes)!!
        shown(otherMethods).performClick()
        // Once the passenger is asked, none of the three choices can be tapped again.
        for (choice in listOf(R.id.btnYes, R.id.btnNo, R.id.btnPartial)) assertFalse(shown.findViewById<View>(choice)!!.isEnabled)
        val booking = driver.bookings.first()
        // Waits for both the server's record of the request and a bracket in the button, which the
        // countdown adds.
        idleUntil { booking["changePaymentRequest"] != null && otherMethods.text.contains("(") }
        assertEquals(402, ((booking["changePaymentRequest"] as Map<*, *>)["errorCode"] as Number).toInt())
        assertEquals("droppedOff", booking["status"])
        // The button reads "Other methods" and two digits in brackets, for example "Other methods
        // (30)".
        assertTrue(otherMethods.text.toString(), otherMethods.text.matches(Regex("Other methods \\(\\d\\d\\)")))
    }
}
