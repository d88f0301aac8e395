/*
 * Builds a confirmed delivery booking on the server with a pickup, one merchant and two
 * recipients, then opens DeliveryActivity the way a push opens it. The server's booking map is
 * converted to a Booking through Gson and fromJson3 and put into the screen's intent. openJob
 * waits until all four stop rows are drawn, so each test starts with a filled list. startJob
 * presses accept and confirms whichever dialog appears. The tests check the order of the stops,
 * the status change from confirmed to booked on the server, the package info of the recipient with
 * an order, and that a fleet's face-mask rule holds the start until a photo passes.
 */
package com.ralvalix.driver.ui.delivery

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.google.gson.Gson
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.confirm
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.nextStarted
import com.ralvalix.driver.locate
import com.ralvalix.driver.passFaceMask
import com.ralvalix.driver.shown
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import global.taas.wez.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.Booking
import unnamed.FaceMaskViewModel
import unnamed.ServerRemoteConfig

/** A delivery job opened as a push opens it, started, and its stops' packages. */
@RunWith(RobolectricTestRunner::class)
class DeliveryActivityTest {
    private val app = SignedInDriver()
    private val context: Context = app.context

    @Before
    fun setUp() {
        // The device is placed at the pickup's latitude and the stops' shared longitude, so every
        // stop is within a few kilometres.
        locate(52.38, 4.9)
        // This menu item is what Ann's order points to: item i1 on menu M1, named Flowers and
        // priced 12.0 USD.
        app.server.addMenuItem("M1", "i1", "Flowers", 12.0, "USD")
        val job = app.server.addBooking("driver", "D1", "confirmed")
        job["jobType"] = "delivery"
        // the server marks a delivery, food or mart booking with "delivery"; a booking without it has no delivery part
        job["delivery"] = true
        job["currencyISO"] = "USD"
        // The request gives the booking its pickup time and payment type; the stops themselves
        // come from deliveryInfo below.
        job["request"] = mapOf("pickUpTime" to "2030-01-01T10:00:00.000Z", "paymentType" to 1)
        // Builds one stop map; "geo" lists the longitude first, then the latitude, and menuData is
        // null unless a menu order is passed.
        fun stop(name: String, lat: Double, menu: Map<String, Any>? = null) = mapOf("name" to name, "phone" to "+3161234567",
            "address" to mapOf("address" to "$name street", "geo" to listOf(4.9, lat)), "menuData" to menu)
        // Only Ann carries a menu order, two of item i1, which the package info test reads back as
        // "2 x Flowers".
        job["deliveryInfo"] = mapOf("pickup" to stop("Sender", 52.38), "merchants" to listOf(stop("Florist", 52.39)),
            "recipients" to listOf(stop("Ann", 52.40, mapOf("menuId" to "M1", "selectedItems" to listOf(mapOf("itemId" to "i1", "quantity" to 2)))),
                stop("Bob", 52.41)))
    }

    @After
    fun tearDown() = app.stop()

    /** Signs in (the socket logs in), then opens the job as a push of it does: the server's booking in the screen's intent. */
    private fun openJob(): DeliveryActivity {
        app.signIn()
        // Round-trips the server's booking map through JSON to get the Booking object that
        // createIntent takes.
        val book = Booking.fromJson3(Gson().toJson(app.driver.bookings.first()))
        val delivery = Robolectric.buildActivity(DeliveryActivity::class.java, DeliveryActivity.createIntent(context, book)).setup().get()
        // Four rows: the pickup, the merchant and the two recipients.
        idleUntil { stops(delivery).size == 4 }
        return delivery
    }

    /**
     * Reads each row's name text in view order, so comparing the result with a list checks the
     * order of the stops too.
     */
    private fun stops(activity: Activity) =
        activity.findViewById<LinearLayout>(R.id.viewPersonalInfo)!!.children.map { it.findViewById<TextView>(R.id.tvInfoName)!!.text.toString() }.toList()

    private fun startJob(delivery: DeliveryActivity) {
        // Clears earlier dialogs, so that getLatestDialog only returns one raised by this press.
        ShadowDialog.reset()
        shown(delivery.findViewById<View>(R.id.btn_accept)).performClick()
        // The press may bring up a dialog or start an activity for result; the wait ends on
        // whichever comes first, and the positive button is pressed only when an AlertDialog
        // appeared.
        idleUntil { ShadowDialog.getLatestDialog() != null || shadowOf(delivery).peekNextStartedActivityForResult() != null }
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.let { shown(it).performClick() }
    }

    @Test
    fun theJobShowsItsStopsAndStartingItMovesItOnTheServerAndOpensTheTrip() {
        val delivery = openJob()
        // Pickup first, then the merchant, then the recipients in the order the booking lists
        // them.
        assertEquals(listOf("Sender", "Florist", "Ann", "Bob"), stops(delivery))
        startJob(delivery)
        // picked by its class: a permission request may be started too, in no fixed order
        val opened = nextStarted(delivery, BooksActivity::class.java) != null
        // Starting the job moved the booking from "confirmed" to "booked" on the server.
        assertEquals("booked", app.driver.bookings.first()["status"])
        assertTrue(opened)
    }

    @Test
    fun aStopsPackageInfoShowsTheItemsOfItsOrder() {
        val delivery = openJob()
        // Child 2 is the third row, Ann, the only stop with a menu order.
        shown(delivery.findViewById<LinearLayout>(R.id.viewPersonalInfo)!!.getChildAt(2)).performClick()
        val intent = shadowOf(delivery).nextStartedActivity
        assertEquals(PackageInfoActivity::class.java.name, intent.component!!.className)
        // The intent the stop row started is reused to build the package screen, so the screen
        // gets whatever that row passed on.
        val info = Robolectric.buildActivity(PackageInfoActivity::class.java, intent).setup().get()
        val rows = info.findViewById<LinearLayout>(R.id.viewPackageItems)!!
        idleUntil { rows.childCount > 0 }
        assertEquals("Ann", info.findViewById<TextView>(R.id.tvPackageName)!!.text.toString())
        // The quantity 2 from Ann's order, joined with the menu item's name from the server.
        assertEquals("2 x Flowers", rows.getChildAt(0).findViewById<TextView>(R.id.tv_label)!!.text.toString())
    }

    @Test
    fun whenTheFleetAsksForTheFaceMaskCheckTheJobStartsAfterItsPhotoPassed() {
        // The fleet turns the check on and requires it when a reservation starts.
        app.fleet.faceMaskAuth = mapOf("isTurnOnVerify" to true, "timeRangeToVerify" to 30, "needToVerify" to mapOf("startReservation" to true))
        val delivery = openJob()
        shown(delivery.findViewById<View>(R.id.btn_accept)).performClick()
        // With the check on, accept alone does not move the job: it stays "confirmed" until a
        // photo passes.
        assertEquals("confirmed", app.driver.bookings.first()["status"])
        passFaceMask(delivery)
        // A single entry: exactly one photo reached the server for the check.
        assertEquals(listOf(64), app.driver.faceMaskPhotos)
        confirm()
        val opened = nextStarted(delivery, BooksActivity::class.java) != null
        // Only after the photo and the confirmation does the server show the job as "booked".
        assertEquals("booked", app.driver.bookings.first()["status"])
        assertTrue(opened)
    }
}
