package com.ralvalix.driver.ui.bookings

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.confirm
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.nextStarted
import com.ralvalix.driver.shown
import com.ralvalix.driver.locate
import com.ralvalix.driver.ui.delivery.DeliveryActivity
import com.ralvalix.driver.ui.main.MainActivity
import global.taas.wez.driver.R
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import unnamed.Booking
import unnamed.DeliveryCompletedFragment

/** A started delivery job run on the in-trip screen: the goods collected, each recipient served, the job completed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeliveryTripTest {
    private val app = SignedInDriver()
    private val context: Context = RuntimeEnvironment.getApplication()
    private var screen: ActivityController<BooksActivity>? = null

    @Before
    fun setUp() {
        app.fleet.googleKey = "k1"
        // the fleet moves a job on with a plain button rather than the slider
        app.fleet.generalSetting = mapOf("arrivedButton" to true)
        app.signIn()
        locate(52.38, 4.9, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() = app.stop()

    /** The in-trip screen that [intent] opens; the one before it leaves the front. */
    private fun open(intent: Intent): BooksActivity {
        screen?.pause()?.stop()
        screen = Robolectric.buildActivity(BooksActivity::class.java, intent).setup()
        return screen!!.get()
    }

    /** The in-trip screen that [books] opens next: as the phone does, a single-top screen on top takes the intent itself. */
    private fun next(books: BooksActivity): BooksActivity {
        val intent = nextStarted(books, BooksActivity::class.java)!!
        if (context.packageManager.getActivityInfo(intent.component!!, 0).launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) return open(intent)
        screen!!.newIntent(intent)
        return books
    }

    /** The driver takes the photo that the page asks for: the camera writes it and hands it back. */
    private fun takePhoto(books: BooksActivity) {
        var ask: AlertDialog? = null
        idleUntil { ask = ShadowDialog.getLatestDialog() as? AlertDialog; ask?.isShowing == true }
        shown(ask!!.getButton(DialogInterface.BUTTON_POSITIVE)).performClick()
        var camera: Intent? = null
        idleUntil {
            camera = generateSequence { shadowOf(books).nextStartedActivityForResult?.intent }.firstOrNull { it.action == MediaStore.ACTION_IMAGE_CAPTURE }
            camera != null
        }
        val photo = camera!!.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        context.contentResolver.openOutputStream(photo)!!.use { it.write(ByteArray(64) { 7 }) }
        shadowOf(books).receiveResult(camera, Activity.RESULT_OK, null)
    }

    /** The driver arrives at the goods ([status] on the server, [appStatus] on the phone), then takes them with their photo. */
    private fun arrivedAndCollected(books: BooksActivity, bookId: String, status: String, appStatus: Int): BooksActivity {
        shown(books.findViewById<View>(R.id.btn_arrived2)).performClick()
        idleUntil { app.server.bookingStatus("driver", bookId) == status && app.store.getBook(bookId)?.status == appStatus }
        assertEquals(status, app.server.bookingStatus("driver", bookId))
        // the driver's next tap comes after the button's guard against a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return act(books, photo = true).also { assertEquals("delivering", app.server.bookingStatus("driver", bookId)) }
    }

    /** The page's main button (arrived, collect goods, deliver), then the photo it asks for. */
    private fun act(books: BooksActivity, photo: Boolean): BooksActivity {
        ShadowDialog.reset()
        // the screens an earlier step started are set aside
        while (shadowOf(books).nextStartedActivity != null) Unit
        shown(books.findViewById<View>(R.id.btn_arrived2)).performClick()
        if (photo) takePhoto(books)
        val page = next(books)
        // the new page opens no page of the booking again by itself
        assertFalse(generateSequence { shadowOf(page).nextStartedActivity }.any { it.component?.className == BooksActivity::class.java.name })
        return page
    }

    @Test
    fun aStartedDeliveryArrivedCollectedAndHandedToEachRecipientEndsCompletedAndGoesHomeAsDoesAFoodOrderFromItsRestaurant() {
        // started, the driver on the way to the sender
        val job = app.server.addBooking("driver", "D1", "booked")
        job.putAll(mapOf("jobType" to "delivery", "delivery" to true, "currencyISO" to "USD",
            "request" to mapOf("pickup" to mapOf("address" to "1 Station Sq", "geo" to listOf(4.9, 52.38)), "paymentType" to 1,
                "estimate" to mapOf("fare" to mapOf("etaFare" to 16.0, "subTotal" to 15.0, "techFee" to 1.0)))))
        fun stop(name: String, order: Int?, lat: Double) = mapOf("name" to name, "order" to order, "phone" to "+3161234567",
            "address" to mapOf("address" to "$name street", "geo" to listOf(4.9, lat)))
        job["deliveryInfo"] = mapOf("pickup" to stop("Sender", null, 52.38),
            "recipients" to listOf(stop("Ann", 1, 52.40), stop("Bob", 2, 52.41)))
        var books = open(BooksActivity.newIntent(context, "D1"))
        // the screen loads the booking from the server and shows its page
        idleUntil { books.supportFragmentManager.findFragmentById(R.id.contentFrame) != null }
        val first = books

        // at the sender: the page keeps the arrival, so its next step takes the goods' photo
        books = arrivedAndCollected(books, "D1", "arrived", Booking.ARRIVED)
        for (name in listOf("Ann", "Bob")) {
            // the page binds the recipient once its booking is loaded
            val shown = books.findViewById<TextView>(R.id.tv_psg_name)!!
            idleUntil { shown.text.toString() == name }
            assertEquals(name, shown.text.toString())
            books = act(books, photo = false)
            books = act(books, photo = true)
        }

        idleUntil { books.supportFragmentManager.findFragmentById(R.id.contentFrame) is DeliveryCompletedFragment }
        assertTrue(books.supportFragmentManager.findFragmentById(R.id.contentFrame) is DeliveryCompletedFragment)
        // one in-trip screen ran the whole delivery
        assertSame(first, books)
        assertEquals("delivered", app.server.bookingStatus("driver", "D1"))
        assertEquals(3, app.driver.deliveryPhotos.size)
        assertEquals("Bob", books.findViewById<TextView>(R.id.tvName)!!.text.toString())
        // a fare row opens the fees, each amount under its label; the tax, none here, is left out
        shown(books.findViewById<ViewGroup>(R.id.ll_fare_break)!!.getChildAt(0).findViewById<View>(R.id.tv_title)).performClick()
        val fees = ShadowDialog.getLatestDialog()
        assertEquals(context.getString(R.string.tech_fee), shown(fees.findViewById<TextView>(R.id.tvTitleTechFee)).text.toString())
        assertEquals(View.GONE, fees.findViewById<View>(R.id.tvTitleTax)!!.visibility)
        shown(fees.findViewById<View>(R.id.btnClose)).performClick()

        // Done goes home, the finished delivery no longer held for the home screen to reopen
        shown(books.findViewById<View>(R.id.btnDone)).performClick()
        assertTrue(nextStarted(books, MainActivity::class.java) != null)
        assertNull(app.store.getBook("D1"))

        /** A confirmed food order of the grill's menu for Ann, started on its screen (as a push opens it): its in-trip screen. */
        fun started(bookId: String): BooksActivity {
            val grill = stop("Grill", null, 52.38) + ("menuData" to mapOf("menuId" to "M1", "selectedItems" to listOf(mapOf("itemId" to "i1", "quantity" to 2))))
            val order = app.server.addBooking("driver", bookId, "confirmed")
            order.putAll(mapOf("jobType" to "food", "delivery" to true, "currencyISO" to "USD", "request" to mapOf("pickup" to grill["address"],
                "pickUpTime" to "2030-01-01T10:00:00.000Z", "paymentType" to 1, "estimate" to mapOf("fare" to mapOf("etaFare" to 19.0))),
                "deliveryInfo" to mapOf("merchants" to listOf(grill), "recipients" to listOf(stop("Ann", 1, 52.40)))))
            val screen = Robolectric.buildActivity(DeliveryActivity::class.java, DeliveryActivity.createIntent(context, Booking.fromJson3(Gson().toJson(order)))).setup().get()
            shown(screen.findViewById<View>(R.id.btn_accept)).performClick()
            confirm()
            val page = open(nextStarted(screen, BooksActivity::class.java)!!)
            idleUntil { page.findViewById<TextView>(R.id.btn_arrived2)?.text == page.getString(R.string.arrived_waiting) }
            assertEquals("otwMerchant", app.server.bookingStatus("driver", bookId))
            return page
        }
        app.server.addMenuItem("M1", "i1", "Burger", 9.0, "USD")
        books = started("F9")
        // arrived at the restaurant the goods are collecting, then collected with their photo and handed to Ann
        books = act(act(arrivedAndCollected(books, "F9", "collecting", Booking.COLLECTING), photo = false), photo = true)
        idleUntil { books.supportFragmentManager.findFragmentById(R.id.contentFrame) is DeliveryCompletedFragment }
        assertTrue(books.supportFragmentManager.findFragmentById(R.id.contentFrame) is DeliveryCompletedFragment)
        assertEquals("delivered", app.server.bookingStatus("driver", "F9"))
        // the next order is cancelled on its way to the restaurant
        books = started("F10")
        shown(books.findViewById<View>(R.id.btn_cancel)).performClick()
        confirm()
        idleUntil { app.server.bookingStatus("driver", "F10") == "canceled" }
        assertEquals("canceled", app.server.bookingStatus("driver", "F10"))
    }
}
