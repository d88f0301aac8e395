package com.ralvalix.driver.ui.bookings

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ralvalix.driver.texts
import com.ralvalix.driver.ui.signature.SignatureActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.places.PlacesStandIn
import unnamed.Booking
import unnamed.Config
import unnamed.PaymentCompletedDoneFragment
import unnamed.PaymentFragment
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.fetchBook
import com.ralvalix.driver.idleUntil
import java.io.File

/** The payment of a dropped-off booking on the in-trip screen, its completion and the signature. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    private val app = SignedInDriver()
    private val context get() = app.context
    private val store get() = app.store
    private val server get() = app.server
    private val driver get() = app.driver
    private lateinit var places: PlacesStandIn

    @Before
    fun setUp() {
        places = PlacesStandIn.start()
        System.setProperty("places.host", places.httpUrl())
        app.signIn()
        store.saveConfig(Config().apply { fleetId = "demo"; googleKey = "k1" })
    }

    @After
    fun tearDown() {
        System.clearProperty("places.host")
        places.stop()
        server.stop()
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
        val trip = Robolectric.buildActivity(BooksActivity::class.java, BooksActivity.newIntent(context, bookId)).setup().get().viewModel!!
        fetchBook(trip, bookId)
        trip.callArrived(trip.getBook(bookId)!!, at(52.38, 4.9), null, "driver")
        idleUntil { trip.statusEvents.value?.second == 3 }
        trip.callPickup(trip.getBook(bookId)!!, at(52.38, 4.9))
        idleUntil { trip.statusEvents.value?.second == 4 }
        trip.onDropOff(bookId, at(52.41, 4.89))
        idleUntil { trip.statusEvents.value?.second == 5 }
        return Robolectric.buildActivity(BooksActivity::class.java, BooksActivity.newIntent(context, bookId)).setup().get()
    }

    private fun payCash(books: BooksActivity) {
        books.findViewById<View>(R.id.btnCash)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPayFull)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("12.5", dialog.findViewById<EditText>(R.id.edtAmount)!!.text.toString())
        dialog.findViewById<EditText>(R.id.edtAmount)!!.setText("20")
        dialog.findViewById<View>(R.id.btnConfirm)!!.performClick()
        // the change to hand back, then the payment
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm)!!.performClick()
    }


    private fun page(books: BooksActivity) = books.supportFragmentManager.findFragmentById(R.id.contentFrame)

    @Test
    fun aCashPaymentCompletesTheBookingAndTheSignatureGoesWithIt() {
        val books = droppedOff("B1")
        assertTrue(books.findViewById<TextView>(R.id.tvTotal)!!.text.contains("12.5"))
        payCash(books)
        idleUntil { page(books) is PaymentCompletedDoneFragment }
        val booking = driver.bookings.first()
        assertEquals("completed", booking["status"])
        val payment = booking["payment"] as Map<*, *>
        assertEquals(1, (payment["paymentType"] as Number).toInt())
        assertEquals(20.0, (payment["receivedAmount"] as Number).toDouble(), 0.0)

        // the passenger signs; the signature goes to the server with the booking
        val signature = Robolectric.buildActivity(SignatureActivity::class.java, SignatureActivity.createIntent(context)).setup().get()
        val pad = signature.findViewById<View>(R.id.signaturePad)!!
        val t = SystemClock.uptimeMillis()
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 80f, 40f, 0))
        signature.findViewById<View>(R.id.btnDone)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(signature).resultCode)
        val result = shadowOf(signature).resultIntent
        (page(books) as PaymentCompletedDoneFragment).onActivityResult(1323, Activity.RESULT_OK, result)
        idleUntil { booking["signature"] != null }
        assertEquals(result.getStringExtra("base64"), booking["signature"])
    }

    @Test
    fun aCompletionTheServerRefusesKeepsThePayment() {
        val books = droppedOff("B2")
        // the operator cancelled the booking meanwhile: the server no longer completes it
        driver.bookings.first()["status"] = "canceled"
        payCash(books)
        val refused = context.getString(R.string.error_complete_refused)
        idleUntil { texts(books.window.decorView).contains(refused) }
        assertTrue(texts(books.window.decorView).contains(refused))
        assertTrue(page(books) is PaymentFragment)
        assertEquals("canceled", driver.bookings.first()["status"])
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aRefusedCardAsksThePassengerForAnotherMethodWithACountdown() {
        val books = droppedOff("B3", Booking.PERSONAL)
        server.declineCard("driver", "B3", 0.0)
        books.findViewById<View>(R.id.btnPay)!!.performClick()
        var dialog: Dialog? = null
        idleUntil { dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.btnYes) != null }; dialog != null }
        val shown = dialog!!
        val otherMethods = shown.findViewById<Button>(R.id.btnYes)!!
        otherMethods.performClick()
        for (choice in listOf(R.id.btnYes, R.id.btnNo, R.id.btnPartial)) assertFalse(shown.findViewById<View>(choice)!!.isEnabled)
        val booking = driver.bookings.first()
        idleUntil { booking["changePaymentRequest"] != null && otherMethods.text.contains("(") }
        assertEquals(402, ((booking["changePaymentRequest"] as Map<*, *>)["errorCode"] as Number).toInt())
        assertEquals("droppedOff", booking["status"])
        assertTrue(otherMethods.text.toString(), otherMethods.text.matches(Regex("Other methods \\(\\d\\d\\)")))

        val root = shown.window!!.decorView
        val shot = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
