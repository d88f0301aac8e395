package com.ralvalix.driver.ui.bookings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.ncorti.slidetoact.SlideToActView
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.data.source.QUpService
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.confirm
import com.ralvalix.driver.locate
import com.ralvalix.driver.nextStarted
import com.ralvalix.driver.pickPlace
import com.ralvalix.driver.shown
import com.ralvalix.driver.texts
import com.ralvalix.driver.ui.dipatching.DispatchActivity
import com.ralvalix.driver.ui.signature.SignatureActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import global.taas.wez.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.places.PlacesStandIn
import unnamed.BookDetailFragment
import unnamed.CreditWalletBalance
import unnamed.PaymentCompletedDoneFragment
import unnamed.PaymentFragment

/** The in-trip page of a booking: its buttons move the booking on the stand-in server, to its payment and completion. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BookDetailPageTest {
    private val app = SignedInDriver()
    private val context: Context = RuntimeEnvironment.getApplication()
    private val places = PlacesStandIn.start()
    private lateinit var service: ServiceController<QUpService>

    @Before
    fun setUp() {
        System.setProperty("places.host", places.httpUrl())
        // the fleet's sedans show a job's fare before it is accepted
        app.fleet.vehicleTypes.add(mapOf("ty" to "Sedan", "etaBeforeAccept" to "true"))
        app.fleet.googleKey = places.key
        // the fleet lets the driver end a booking as a no-show once arrived
        app.fleet.generalSetting = mapOf("noShow" to mapOf("isActive" to true))
        app.signIn()
        locate(52.38, 4.9)
    }

    @After
    fun tearDown() {
        if (::service.isInitialized) service.destroy()
        System.clearProperty("places.host")
        places.stop()
        app.stop()
    }

    /** An accepted booking of the driver ([status] on the server, [edit] made to it), the in-trip screen opened for it as the trips page does. */
    private fun accepted(bookId: String, tripId: String? = null, status: String = "booked", edit: (MutableMap<String, Any>) -> Unit = {}): BooksActivity {
        val booking = app.server.addBooking("driver", bookId, status)
        // a trip's booking: its passenger's pick-up and drop-off order on the trip
        if (tripId != null) booking.putAll(mapOf("tripId" to tripId, "pickUpOrder" to 0, "dropOffOrder" to 0))
        booking["fare"] = 12.5
        booking["psgInfo"] = mapOf("firstName" to "Ann", "lastName" to "Lee")
        val pickup = mapOf("address" to "1 Station Sq", "geo" to listOf(4.9, 52.38))
        val destination = mapOf("address" to "9 Quay St", "geo" to listOf(4.89, 52.41))
        booking["request"] = mapOf("pickup" to pickup, "destination" to destination,
            "estimate" to mapOf("fare" to mapOf("etaFare" to 12.5)))
        // a chauffeur booking's stops: the page arrives, picks up and drops off at them
        booking["puPoints"] = listOf(mapOf("order" to 1, "status" to "booked", "address" to pickup))
        booking["doPoints"] = listOf(mapOf("order" to 1, "status" to "booked", "address" to destination))
        edit(booking)
        val books = Robolectric.buildActivity(BooksActivity::class.java, BooksActivity.newIntent(context, bookId)).setup().get()
        // the screen loads the booking from the server and shows its page
        idleUntil { page(books) is BookDetailFragment }
        return books
    }

    /**
     * A sedan's job of 12.50 whose passenger signs at the end, offered by the stand-in while a screen of the app is up
     * (it starts the location service, which takes the offers): the offer screen shows its fare and takes it, and the
     * in-trip screen opens for it.
     */
    private fun acceptedOffer(bookId: String): BooksActivity {
        val wallet = serviceStarted()
        val offer = mutableMapOf<String, Any>("bookId" to bookId, "status" to "offered", "offerInterval" to "60000",
            "currencyISO" to "USD", "fare" to 12.5, "travellerSignature" to true, "request" to mapOf(
                "pickup" to mapOf("address" to "1 Station Sq", "geo" to listOf(4.9, 52.38)),
                "destination" to mapOf("address" to "9 Quay St", "geo" to listOf(4.89, 52.41)),
                "vehicleType" to listOf("Sedan"), "estimate" to mapOf("fare" to mapOf("etaFare" to 12.5))))
        app.server.offerBooking("driver", offer)
        val dispatch = Robolectric.buildActivity(DispatchActivity::class.java, nextStarted(wallet, DispatchActivity::class.java)).setup().get()
        val fare = dispatch.findViewById<android.widget.TextView>(R.id.tv_eta_fare)!!
        idleUntil { fare.text.contains("12.50") }
        assertTrue(fare.text.contains("12.50"))
        shown(dispatch.findViewById<View>(R.id.imv_avatar)).performClick()
        return Robolectric.buildActivity(BooksActivity::class.java, nextStarted(dispatch, BooksActivity::class.java)).setup().get()
    }

    /** A screen of the app (the wallet) that starts the location service, which takes what the server pushes once its socket is logged in. */
    private fun serviceStarted(): CreditWalletActivity {
        val wallet = Robolectric.buildActivity(CreditWalletActivity::class.java, CreditWalletActivity.createIntent(context, CreditWalletBalance())).setup().get()
        service = Robolectric.buildService(QUpService::class.java, shadowOf(wallet).nextStartedService).create().startCommand(0, 1)
        idleUntil { app.server.loggedIn("driver") }
        return wallet
    }

    private fun page(books: BooksActivity) = books.supportFragmentManager.findFragmentById(R.id.contentFrame)

    private fun status(bookId: String) = app.server.bookingStatus("driver", bookId)

    /** The driver slides the page's arrived / pick-up / drop-off bar to its end. */
    private fun slide(books: BooksActivity) = shown(books.findViewById<SlideToActView>(R.id.btn_arrived)).completeSlider()

    /** The in-trip screen that [from] starts after [step] (the page opens the booking anew as it moves on). */
    private fun reopenedAfter(from: BooksActivity, step: () -> Unit): BooksActivity {
        generateSequence { shadowOf(from).nextStartedActivity }.count()
        step()
        var next: Intent? = null
        idleUntil {
            next = generateSequence { shadowOf(from).nextStartedActivity }.lastOrNull { it.component?.className == BooksActivity::class.java.name } ?: next
            next != null
        }
        return Robolectric.buildActivity(BooksActivity::class.java, next).setup().get()
    }

    @Test
    fun anOfferShowsItsFareAndOnceAcceptedRunsFromArrivalToPaymentAndACompletionThatAsksForTheSignature() {
        val books = acceptedOffer("B1")
        assertTrue(page(books) is BookDetailFragment)
        assertEquals("1 Station Sq", books.findViewById<android.widget.TextView>(R.id.tvPickUp)!!.text.toString())
        // the booking's stops show on the page
        val stops = books.findViewById<android.view.ViewGroup>(R.id.ll_location)!!
        assertTrue(stops.isShown && com.ralvalix.driver.texts(stops).joinToString().contains("9 Quay St"))
        // the top panel's row reads the pick-up until the passenger is on board, the destination after
        val top = { screen: BooksActivity -> texts(screen.findViewById<View>(R.id.ll_location_top)!!).joinToString() }
        idleUntil { "1 Station Sq" in top(books) }
        assertTrue(top(books), "1 Station Sq" in top(books))
        slide(books)
        // the page offers the pick-up once the server's answer reaches it, after the server has the arrival
        idleUntil { status("B1") == "arrived" && books.findViewById<android.widget.TextView>(R.id.btn_arrived2)!!.text == books.getString(R.string.pick_up) }
        assertEquals("arrived", status("B1"))
        val onBoard = reopenedAfter(books) { slide(books); idleUntil { status("B1") == "engaged" } }
        assertEquals("engaged", status("B1"))
        assertTrue(page(onBoard) is BookDetailFragment)
        idleUntil { "9 Quay St" in top(onBoard) }
        assertTrue(top(onBoard), "9 Quay St" in top(onBoard) && "1 Station Sq" !in top(onBoard))
        locate(52.41, 4.89)
        val payment = reopenedAfter(onBoard) { slide(onBoard); idleUntil { status("B1") == "droppedOff" } }
        assertEquals("droppedOff", status("B1"))
        assertTrue(page(payment) is PaymentFragment)
        assertTrue(payment.findViewById<android.widget.TextView>(R.id.tvTotal)!!.text.contains("12.5"))
        shown(payment.findViewById<View>(R.id.btnCash)).performClick()
        shown(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPayFull)).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.widget.EditText>(R.id.edtAmount)!!.setText("20")
        shown(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm)).performClick()
        // the change to hand back, then the payment
        shown(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm)).performClick()
        idleUntil { page(payment) is PaymentCompletedDoneFragment }
        assertTrue(page(payment) is PaymentCompletedDoneFragment)
        assertEquals("completed", status("B1"))
        // the booking asks for the passenger's signature: its row opens the pad, the signature goes to the server
        val row = payment.findViewById<View>(R.id.tvSignature)!!
        assertEquals(View.VISIBLE, row.visibility)
        shown(row).performClick()
        val signing = nextStarted(payment, SignatureActivity::class.java)!!
        val signature = Robolectric.buildActivity(SignatureActivity::class.java, signing).setup().get()
        val pad = shown(signature.findViewById<View>(R.id.signaturePad))
        val t = SystemClock.uptimeMillis()
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 80f, 40f, 0))
        shown(signature.findViewById<View>(R.id.btnDone)).performClick()
        shadowOf(payment).receiveResult(signing, shadowOf(signature).resultCode, shadowOf(signature).resultIntent)
        val booking = app.driver.bookings.first { it["bookId"] == "B1" }
        idleUntil { booking["signature"] != null }
        assertEquals(shadowOf(signature).resultIntent.getStringExtra("base64"), booking["signature"])
    }

    @Test
    fun aRideWithNoDestinationGoesOnBoardOfferingToSetItAndADispatchersCancelIsTaken() {
        app.fleet.editDestination = true
        // the dispatcher's ride has a pick-up only: the passenger tells the destination on board
        var booking: MutableMap<String, Any> = mutableMapOf()
        val books = accepted("B8") { booking = it; it["request"] = (it["request"] as Map<*, *>) - "destination"; it.remove("doPoints") }
        slide(books)
        idleUntil { status("B8") == "arrived" && books.findViewById<TextView>(R.id.btn_arrived2)!!.text == books.getString(R.string.pick_up) }
        val onBoard = reopenedAfter(books) { slide(books); idleUntil { status("B8") == "engaged" } }
        // once the fleet's settings allow a destination edit, the page offers to set the destination in place of a stop row
        idleUntil { !onBoard.findViewById<View>(R.id.ll_location_top)!!.isShown }
        assertFalse(onBoard.findViewById<View>(R.id.ll_location_top)!!.isShown)
        shown(onBoard.findViewById<View>(R.id.cst_location_top))
        // its empty destination reads "Add destination", and the control beside it opens the place search
        assertEquals(context.getString(R.string.add_destination), shown(onBoard.findViewById<TextView>(R.id.tvDestination)).hint.toString())
        val edit = shown(onBoard.findViewById<android.widget.ImageView>(R.id.imvEditDestination))
        assertTrue(edit.drawable.intrinsicWidth > 0)
        places.addPlace("Central Station", "1 Station Sq", 52.38, 4.9)
        edit.performClick()
        pickPlace(onBoard, "station")
        // the place picked becomes the ride's destination
        val destination = { (booking["request"] as Map<*, *>)["destination"] as Map<*, *>? }
        idleUntil { destination() != null }
        assertEquals("Central Station, 1 Station Sq", destination()!!["address"])
        // the dispatcher cancels a booked ride while its page is open: OK on the page's message, and the page takes the
        // cancelled ride, whose row at the top goes
        val next = acceptedOffer("B9")
        val row = next.findViewById<android.view.ViewGroup>(R.id.ll_location_top)!!
        idleUntil { "1 Station Sq" in texts(row) }
        app.server.updateBooking("driver", "B9", -1, "Cancelled by the dispatcher")
        confirm()
        idleUntil { row.childCount == 0 }
        assertEquals(0, row.childCount)
    }

    /** Whether [screen] shows [message], looked for over about three seconds. */
    private fun tells(screen: Activity, message: String): Boolean {
        var looks = 0
        idleUntil { texts(screen.window.decorView).contains(message) || ++looks > 30 }
        return texts(screen.window.decorView).contains(message)
    }

    @Test
    fun aNoShowIsOfferedOnlyOnceArrivedAndEndsTheBookingAndOnlyTheCommandCentresNoShowIsToldOnlyOnce() {
        val books = accepted("B2")
        val button = books.findViewById<View>(R.id.btn_arriving)!!
        assertNotEquals(View.VISIBLE, button.visibility)
        slide(books)
        idleUntil { status("B2") == "arrived" && button.visibility == View.VISIBLE }
        shown(button).performClick()
        confirm()
        idleUntil { status("B2") == "noShow" }
        assertEquals("noShow", status("B2"))
        // the page opens the booking, now gone, again (openCurrentBook): the no-show is the driver's, not the command centre's
        Robolectric.buildActivity(BooksActivity::class.java, nextStarted(books, BooksActivity::class.java)).setup()
        assertFalse(tells(books, books.getString(R.string.book_no_show_by_cc, "B2")))
        // the command centre ends B5 once the driver has arrived: its page learns it at the pick-up, and tells it
        val next = accepted("B5")
        slide(next)
        idleUntil { status("B5") == "arrived" && next.findViewById<TextView>(R.id.btn_arrived2)!!.text == next.getString(R.string.pick_up) }
        app.driver.bookings.first { it["bookId"] == "B5" }["status"] = "noShow"
        slide(next)
        val told = books.getString(R.string.book_no_show_by_cc, "B5")
        assertTrue(tells(next, told))
        // a later page does not tell it again
        assertFalse(tells(accepted("B6"), told))
    }

    /** The driver drags [view] up (negative [dy]) or down by [dy] pixels with a finger. */
    private fun drag(books: BooksActivity, view: View, dy: Int) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val root = books.window.decorView
        val t = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0))
    }

    @Test
    fun aCancelEndsTheBooking() {
        val books = accepted("B3")
        fun top(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]
        val sheet = books.findViewById<androidx.core.widget.NestedScrollView>(R.id.ctlAdditionInfo)!!
        val behavior = com.google.android.material.bottomsheet.BottomSheetBehavior.from(sheet)
        // at rest the sheet peeks by its head (ll_book_info), below the page's top panel
        val head = books.findViewById<View>(R.id.ll_book_info)!!
        val panel = books.findViewById<View>(R.id.cst_top)!!
        idleUntil { behavior.peekHeight == head.height && sheet.top == (sheet.parent as View).height - head.height }
        assertTrue(top(sheet) >= top(panel) + panel.height)
        // ... and above the arrive bar, whole, also once dragged up and let down (which hides its info rows)
        val bar = books.findViewById<View>(R.id.viewArrived)!!
        assertTrue(top(sheet) + behavior.peekHeight <= top(bar))
        drag(books, head, -150)
        idleUntil { behavior.state == com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED }
        drag(books, head, 150)
        idleUntil { behavior.state == com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED }
        assertFalse(books.findViewById<View>(R.id.cst_phone_chat)!!.isShown)
        assertTrue(top(sheet) + behavior.peekHeight <= top(bar) && top(head) + head.height <= top(bar))
        // a ride with no flight and no meet type shows no flight info
        assertFalse(books.findViewById<View>(R.id.tv_flight_info)!!.isShown)
        // the booking's buttons are up its sheet: the driver drags it up
        drag(books, head, -150)
        idleUntil { behavior.state == com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED }
        // a ride has no order to view
        assertFalse(books.findViewById<View>(R.id.btn_order)!!.isShown)
        // the sheet's one book-off switch, with its word, is the one the page looks up in its content: on at first,
        // turned off it offers the book-off times, and No turns it back on (which asks to go back online: Cancel)
        val off = books.findViewById<android.view.ViewGroup>(R.id.ll_book_content)!!.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.swt_book_off)
        assertEquals(books.getString(R.string.bd_take_jobs_after_trip), shown(off).text.toString())
        assertTrue(off.isChecked)
        shown(off).performClick()
        assertFalse(off.isChecked)
        shown(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnNo)).performClick()
        assertTrue(off.isChecked)
        shown((ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_NEGATIVE)).performClick()
        // off with a time chosen, the server books the driver off after this trip: the switch stays off, nothing asks
        // to go back online, and the page opened again shows it off
        shown(off).performClick()
        shown(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn15Min)).performClick()
        idleUntil { !app.driver.incomingJobs }
        assertEquals(15, app.driver.incomingJobsMinutes)
        val again = Robolectric.buildActivity(BooksActivity::class.java, BooksActivity.newIntent(context, "B3")).setup().get()
        idleUntil { again.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.swt_book_off) != null }
        assertFalse(again.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.swt_book_off)!!.isChecked)
        assertFalse(off.isChecked)
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && books.getString(R.string.confirm_go_online) in texts(it.window!!.decorView) })
        // the location service runs, as the home screen starts it, and takes what the server pushes
        serviceStarted()
        shown(books.findViewById<View>(R.id.btn_cancel)).performClick()
        confirm()
        idleUntil { status("B3") == "canceled" }
        assertEquals("canceled", status("B3"))
        // the server's word of the cancel takes it off the page: its message, then home, the booking no longer held
        fun told() = ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>()
            .lastOrNull { it.isShowing && "Booking B3 canceled by driver" in texts(it.window!!.decorView) }
        idleUntil { told() != null }
        shown(told()!!.getButton(android.content.DialogInterface.BUTTON_POSITIVE)).performClick()
        assertTrue(nextStarted(books, com.ralvalix.driver.ui.main.MainActivity::class.java) != null && books.isFinishing)
        fun spins(view: View): Boolean = view is android.widget.ProgressBar || view is android.view.ViewGroup && (0 until view.childCount).any { spins(view.getChildAt(it)) }
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && spins(it.window!!.decorView) })
        assertEquals(null, app.store.getBook("B3"))
    }

    @Test
    fun sosCallsTheNumberTheServerGivesAndAlertsTheServer() {
        app.fleet.sosPhoneNumber = "+31205550112"
        // The police are called only on a trip (hasTripId): the booking is one of the driver's trip's.
        val books = accepted("B4", tripId = "T4")
        shown(books.findViewById<View>(R.id.cst_sos)).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnCallPolice) != null }
        // what the screens started before (their own pages) is not the call
        generateSequence { shadowOf(books).nextStartedActivity }.count()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnCallPolice)!!.performClick()
        assertEquals("tel:+31205550112", shadowOf(books).nextStartedActivity.data.toString())
        // the alert reaches the server with where the driver is
        val booking = app.driver.bookings.first()
        idleUntil { booking["sos"] != null }
        assertEquals(listOf(4.9, 52.38), booking["sos"])
    }

    @Test
    fun sosOnAFleetWithNoEmergencyNumberOffersToNotifyTheCommandCentreOnceTheLookUpGivesUp() {
        val books = accepted("B7", status = "engaged")
        shown(books.findViewById<View>(R.id.cst_sos)).performClick()
        // the server has no number to give: the look-up waits its 30 seconds for an answer, then the choices open
        fun notify() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.btnCallPolice)
        repeat(2) { idleUntil { notify() != null } }
        assertEquals(books.getString(R.string.notify_command_center), shown(notify()).text.toString())
        shown(notify()).performClick()
        val booking = app.driver.bookings.first()
        idleUntil { booking["sos"] != null }
        assertEquals(listOf(4.9, 52.38), booking["sos"])
    }
}
