package com.ralvalix.driver.ui.bookings

import android.location.Location
import androidx.lifecycle.LiveData
import global.taas.wez.driver.R
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.places.PlacesStandIn
import standin.server.StandInServer
import unnamed.Address
import unnamed.BooksViewModel
import unnamed.Config
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil

/** The in-trip screen, opened for the driver's current booking, and the booking's moves on the server. */
@RunWith(RobolectricTestRunner::class)
class BooksActivityTest {
    private val app = SignedInDriver()
    private val context get() = app.context
    private val store get() = app.store
    private val server get() = app.server
    private val driver get() = app.driver
    private val fleet get() = app.fleet
    private lateinit var places: PlacesStandIn

    @Before
    fun setUp() {
        places = PlacesStandIn.start()
        places.addPlace("Harbour", "9 Quay St", 52.41, 4.89)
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

    private fun <T> LiveData<T>.first(): T? {
        val values = ArrayList<T?>()
        observeForever { values.add(it) }
        idleUntil { values.isNotEmpty() }
        return values.firstOrNull()
    }

    private val here = Location("gps").apply { latitude = 52.38; longitude = 4.9; time = System.currentTimeMillis() }

    /** The in-trip screen opened for a booking of the driver, which it loads from the server. */
    private fun open(bookId: String): BooksViewModel {
        val booking = server.addBooking("driver", bookId, "booked")
        booking["fare"] = 12.5
        booking["request"] = mapOf(
            "pickup" to mapOf("address" to "1 Station Sq", "geo" to listOf(4.9, 52.38)),
            "destination" to mapOf("address" to "9 Quay St", "geo" to listOf(4.89, 52.41)))
        val books = Robolectric.buildActivity(BooksActivity::class.java, BooksActivity.newIntent(context, bookId)).setup().get()
        val trip = books.viewModel!!
        trip.checkStatus(bookId)
        idleUntil { trip.getBook(bookId) != null }
        return trip
    }

    @Test
    fun theCurrentBookingIsArrivedPickedUpAndDroppedOffOnTheServer() {
        val trip = open("B1")
        val booking = driver.bookings.first()

        trip.callArrived(trip.getBook("B1")!!, here, null, "driver")
        idleUntil { trip.statusEvents.value?.second == 3 }
        assertEquals("arrived", booking["status"])

        trip.callPickup(trip.getBook("B1")!!, here)
        idleUntil { trip.statusEvents.value?.second == 4 }
        assertEquals("engaged", booking["status"])
        assertEquals(4, trip.getBook("B1")!!.status)

        val there = Location("gps").apply { latitude = 52.41; longitude = 4.89; time = System.currentTimeMillis() }
        trip.onDropOff("B1", there)
        idleUntil { trip.statusEvents.value?.second == 5 }
        assertEquals("droppedOff", booking["status"])
        assertEquals(5, trip.getBook("B1")!!.status)
        assertEquals(12.5, trip.getBookReceipt("B1")!!.fare, 0.0)
    }

    @Test
    fun aNoShowIsRefusedBeforeTheArrivalAndEndsTheBookingAfterIt() {
        val trip = open("B2")
        trip.onNoShow("B2", null, here)
        idleUntil { trip.errorRes.value != null }
        assertEquals(R.string.error_no_show_message, trip.errorRes.value)
        trip.callArrived(trip.getBook("B2")!!, here, null, "driver")
        idleUntil { trip.statusEvents.value?.second == 3 }
        trip.onNoShow("B2", null, here)
        idleUntil { trip.statusEvents.value?.second == 9 }
        assertEquals("noShow", driver.bookings.first()["status"])
        assertNull(trip.getBook("B2"))
    }

    @Test
    fun aCancelAndACompletionReachTheServerAndAreAnswered() {
        val trip = open("B3")
        trip.cancelBooking("B3", 0)
        idleUntil { driver.bookings.first()["status"] == "canceled" }
        assertEquals("canceled", driver.bookings.first()["status"])
        // complete goes out as cancel does, in the mode that waits for the server's ack
        val reply = runBlocking { withTimeout(5000) { trip.repository.remoteSource.complete(JSONObject().put("bookId", "B3")) } }
        assertEquals(0.0, (reply as Map<*, *>)["returnCode"])
    }

    @Test
    fun aNewDestinationIsTakenOnlyOnceThePassengerIsPickedUp() {
        val trip = open("B4")
        val dock = Address().apply { address = "5 Dock Rd"; geo = doubleArrayOf(4.95, 52.36) }
        assertNull(trip.confirmDestinationChange(dock, "B4").first())
        assertEquals("9 Quay St", trip.getBook("B4")!!.destination!!.address)
        trip.callPickup(trip.getBook("B4")!!, here)
        idleUntil { trip.statusEvents.value?.second == 4 }
        assertEquals("5 Dock Rd", trip.confirmDestinationChange(dock, "B4").first()!!.address)
        assertEquals("5 Dock Rd", trip.getBook("B4")!!.destination!!.address)
        assertEquals("5 Dock Rd", ((driver.bookings.first()["request"] as Map<*, *>)["destination"] as Map<*, *>)["address"])
    }

    @Test
    fun sosGivesTheFleetsNumberAndTheAlertReachesTheServer() {
        fleet.sosPhoneNumber = "+31205550112"
        val trip = open("B5")
        assertEquals("+31205550112", trip.getSosNumber(here.latitude, here.longitude).first()!!.sosPhoneNumber)
        trip.callSOSToCC(here.latitude, here.longitude, "B5")
        idleUntil { driver.bookings.first()["sos"] != null }
        assertEquals(listOf(4.9, 52.38), driver.bookings.first()["sos"])
    }
}
