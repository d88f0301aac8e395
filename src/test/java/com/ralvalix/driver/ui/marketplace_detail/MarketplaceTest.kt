package com.ralvalix.driver.ui.marketplace_detail

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import global.taas.wez.driver.R
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import unnamed.Booking
import unnamed.ServerRemoteConfig
import unnamed.SqlPersistentStore

/** The fleet's open marketplace jobs: taking one from its detail. */
@RunWith(RobolectricTestRunner::class)
class MarketplaceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val store get() = SqlPersistentStore(context)
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start()
        server.addFleet("demo", "Demo Fleet")
        server.addDriver("demo", "driver", "secret")
        store.saveServerSettings(ServerRemoteConfig(dispatch = server.httpUrl()))
        store.setFleetCode("demo")
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup()
        signIn.get().findViewById<EditText>(R.id.edtSignInUserName)!!.setText("driver")
        signIn.get().findViewById<EditText>(R.id.edtSignInPassword)!!.setText("secret")
        signIn.get().findViewById<View>(R.id.btnSignIn)!!.performClick()
        settle { shadowOf(signIn.get()).peekNextStartedActivity() != null }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.37; longitude = 4.89; time = System.currentTimeMillis()
        })
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun settle(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(100)
        }
    }

    @Test
    fun anOpenJobIsTakenFromItsDetailAndOpensTheTrip() {
        val job = server.addMarketplaceJob("demo", "m1", "2030-01-05 10:00", "5 Dam Sq")
        // the nearby list's row, as the app's Gson reads it from the server's list
        val detail = Robolectric.buildActivity(MarketPlaceDetailActivity::class.java,
            MarketPlaceDetailActivity.createIntent(context, Booking.fromJson3(Gson().toJson(job)))).setup().get()
        assertEquals("5 Dam Sq", detail.findViewById<TextView>(R.id.tvMarketPickup)!!.text.toString())

        detail.findViewById<View>(R.id.btnMarketAccept)!!.performClick()
        settle { detail.isFinishing }
        assertEquals("booked", server.bookingStatus("driver", "m1"))
        val trip = shadowOf(detail).nextStartedActivity
        assertEquals(BooksActivity::class.java.name, trip.component!!.className)
        assertEquals("m1", trip.getStringExtra("bookId"))
    }
}
