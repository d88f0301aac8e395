package com.ralvalix.driver.ui.bookings

import android.location.Location
import androidx.lifecycle.LiveData
import global.taas.wez.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.places.PlacesStandIn
import unnamed.Address
import unnamed.BooksViewModel
import unnamed.Config
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.fetchBook
import com.ralvalix.driver.idleUntil

/** The in-trip screen's rules that its page test (BookDetailPageTest) does not go through: a refused no-show, the destination change, the SOS alert. */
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
        fetchBook(trip, bookId)
        return trip
    }

    @Test
    fun aNoShowBeforeTheArrivalIsRefusedByTheServer() {
        val trip = open("B2")
        trip.onNoShow("B2", null, here)
        idleUntil { trip.errorRes.value != null }
        assertEquals(R.string.error_no_show_message, trip.errorRes.value)
        assertEquals("booked", driver.bookings.first()["status"])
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
