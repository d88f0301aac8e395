package com.ralvalix.driver.ui.voip

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.locate
import com.ralvalix.driver.nextStarted
import com.ralvalix.driver.pickPlace
import com.ralvalix.driver.shown
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.note.NoteActivity
import global.taas.wez.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.places.PlacesStandIn
import unnamed.CallManager

/** The in-trip page's call button over VoIP, its destination change through the place search, and a helper's note. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InTripCallAndDestinationTest {
    private val app = SignedInDriver()
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        locate(52.38, 4.9)
    }

    @After
    fun tearDown() = app.stop()

    /** The driver's booking with Ann, the in-trip page opened for it as the trips page does. */
    private fun page(bookId: String, status: String, seed: (MutableMap<String, Any>) -> Unit = {}): BooksActivity {
        val booking = app.server.addBooking("driver", bookId, status)
        booking["fare"] = 12.5
        booking["psgInfo"] = mutableMapOf<String, Any>("firstName" to "Ann")
        booking["request"] = mapOf(
            "pickup" to mapOf("address" to "1 Station Sq", "geo" to listOf(4.9, 52.38)),
            "destination" to mapOf("address" to "9 Quay St", "geo" to listOf(4.89, 52.41)))
        seed(booking)
        val books = Robolectric.buildActivity(BooksActivity::class.java, BooksActivity.newIntent(context, bookId)).setup().get()
        // the screen loads the booking from the server and shows its page
        idleUntil { books.supportFragmentManager.findFragmentById(R.id.contentFrame) != null }
        return books
    }

    @Test
    fun theCallButtonsVoipChoicePlacesTheCallThatTheCallScreenShows() {
        app.fleet.generalSetting = mapOf("voip" to true)
        app.driver.voipAccount = mapOf("username" to "drv-7", "domain" to "voip.demo.example")
        app.signIn()
        // the passenger's SIP account comes with the booking's passenger
        val books = page("B1", "booked") { @Suppress("UNCHECKED_CAST") (it["psgInfo"] as MutableMap<String, Any>)["voipAccount"] = "psg-ann" }
        // the booking's buttons are up its sheet: the driver drags it up
        BottomSheetBehavior.from(books.findViewById<View>(R.id.ctlAdditionInfo)!!).state = BottomSheetBehavior.STATE_EXPANDED
        shown(books.findViewById<View>(R.id.btn_call)).performClick()
        var freeCall: View? = null
        idleUntil { freeCall = ShadowDialog.getLatestDialog()?.findViewById(R.id.btnFreeCall); freeCall != null }
        shown(freeCall).performClick()
        val call = CallManager.core!!.currentCall!!
        assertEquals("sip:psg-ann@voip.demo.example", call.remoteAddressAsString)
        val started = generateSequence { shadowOf(books).nextStartedActivity }.first { it.component?.className == CallActivity::class.java.name }
        val screen = Robolectric.buildActivity(CallActivity::class.java, started).setup().get()
        assertEquals("Ann", screen.findViewById<TextView>(R.id.tvCallerName)!!.text.toString())
        shown(screen.findViewById<View>(R.id.btnHangUp)).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aPlacePickedInTheSearchBecomesTheBookingsDestination() {
        val places = PlacesStandIn.start()
        System.setProperty("places.host", places.httpUrl())
        try {
            places.addPlace("Central Station", "1 Station Sq", 52.38, 4.9)
            app.fleet.editDestination = true
            // the fleet's map key, which the place search takes
            app.fleet.googleKey = places.key
            app.signIn()
            var booking: MutableMap<String, Any> = mutableMapOf()
            // the passenger is on board: the booking's drop-off point is the next stop
            val books = page("B2", "engaged") {
                booking = it
                val request = it["request"] as Map<*, *>
                it["puPoints"] = listOf(mapOf("order" to 1, "status" to "engaged", "address" to request["pickup"]))
                it["doPoints"] = listOf(mapOf("order" to 1, "status" to "booked", "address" to request["destination"]))
            }
            val top = books.findViewById<View>(R.id.ll_location_top)!!
            // the fleet's answer lets the driver change the destination of the engaged booking: its row at the top
            idleUntil { top.findViewById<View>(R.id.tv_location)?.isClickable == true }
            shown(top.findViewById<View>(R.id.tv_location)).performClick()
            val search = pickPlace(books, "station")
            assertEquals(search.getString(R.string.bd_destination), search.supportActionBar!!.title.toString())
            val changed = { (booking["request"] as Map<*, *>)["destination"] as Map<*, *> }
            idleUntil { changed()["address"] == "Central Station, 1 Station Sq" }
            assertEquals("Central Station, 1 Station Sq", changed()["address"])
            assertEquals(listOf(4.9, 52.38), (changed()["geo"] as List<*>).map { (it as Number).toDouble() })
            // the page's stops end at the new destination
            idleUntil { "Central Station" in com.ralvalix.driver.texts(books.findViewById<View>(R.id.ll_location)!!).joinToString() }
            assertTrue("Central Station" in com.ralvalix.driver.texts(shown(books.findViewById<View>(R.id.ll_location))).joinToString())
            // opened again, the page takes the booking as the app stored it: the navigation (with Google Maps on the
            // phone) leads to the new destination
            val maps = ComponentName("com.google.android.apps.maps", "Maps")
            shadowOf(context.packageManager).addActivityIfNotPresent(maps)
            shadowOf(context.packageManager).addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
            val again = Robolectric.buildActivity(BooksActivity::class.java, BooksActivity.newIntent(context, "B2")).setup().get()
            idleUntil { again.findViewById<View>(R.id.ll_location)?.let { "Central Station" in com.ralvalix.driver.texts(it).joinToString() } == true }
            shown(again.findViewById<View>(R.id.imv_navigation)).performClick()
            var google: View? = null
            idleUntil { google = ShadowDialog.getLatestDialog()?.findViewById(R.id.btnGoogle); google != null }
            shown(google).performClick()
            val navigation = generateSequence { shadowOf(again).nextStartedActivity }.first { it.`package` == maps.packageName }
            assertTrue(navigation.data.toString(), "destination=52.38,4.9&" in navigation.data.toString())
        } finally {
            System.clearProperty("places.host")
            places.stop()
        }
    }

    @Test
    fun aHelpersNoteOpensTheBookingsInstructions() {
        app.signIn()
        val books = page("B3", "booked") {
            it["superHelper"] = true
            it["request"] = (it["request"] as Map<*, *>) + ("instructions" to mapOf("content" to "Two boxes at the back door", "images" to listOf("/notes/boxes.jpg")))
        }
        // the note is further down the booking's sheet: the driver drags it up and scrolls it to its end
        val sheet = books.findViewById<androidx.core.widget.NestedScrollView>(R.id.ctlAdditionInfo)!!
        BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
        idleUntil { BottomSheetBehavior.from(sheet).state == BottomSheetBehavior.STATE_EXPANDED }
        sheet.scrollTo(0, sheet.getChildAt(0).height)
        shown(books.findViewById<View>(R.id.tvNoteNew)).performClick()
        val note = Robolectric.buildActivity(NoteActivity::class.java, nextStarted(books, NoteActivity::class.java)).setup().get()
        assertEquals("Two boxes at the back door", note.findViewById<TextView>(R.id.tvInstruction)!!.text.toString())
        // and the booking's picture
        val pictures = note.findViewById<android.view.ViewGroup>(R.id.llImages)!!
        assertTrue(pictures.isShown && pictures.childCount == 1)
    }
}
