package com.ralvalix.driver.ui.main

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.ralvalix.driver.ui.signin.SignInActivity
import global.taas.wez.driver.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import unnamed.ServerRemoteConfig
import unnamed.SqlPersistentStore

@RunWith(RobolectricTestRunner::class)
class TripsPageTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start()
        server.addFleet("demo", "Demo Fleet").marketplace = true
        server.addDriver("demo", "driver", "secret")
        SqlPersistentStore(context).saveServerSettings(ServerRemoteConfig(dispatch = server.httpUrl()))
        SqlPersistentStore(context).setFleetCode("demo")
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 10.78; longitude = 106.70; time = System.currentTimeMillis()
        })
    }

    @After
    fun tearDown() = server.stop()

    private fun idleUntil(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(100)
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theTripsPageListsTheConfirmedBookingAndTheNearbyJob() {
        server.addBooking("driver", "B1", "booked")["pickup"] = mapOf("address" to "12 Harbour Road")
        server.addMarketplaceJob("demo", "M1", "2030-01-01T09:00:00.000Z", "3 Market Street")
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        signIn.findViewById<EditText>(R.id.edtSignInUserName)!!.setText("driver")
        signIn.findViewById<EditText>(R.id.edtSignInPassword)!!.setText("secret")
        signIn.findViewById<View>(R.id.btnSignIn)!!.performClick()
        idleUntil { shadowOf(signIn).peekNextStartedActivity() != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(signIn).nextStartedActivity).setup().get()
        val root = main.window.decorView
        idleUntil { root.findViewById<TabLayout>(R.id.tabLayout)?.tabCount == 2 }

        // the driver pulls the confirmed list to load it from the server
        val refresh = root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { texts(root).contains("12 Harbour Road") }
        assertTrue(texts(root).contains("12 Harbour Road"))

        root.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.select()
        idleUntil { texts(root).contains("3 Market Street") }
        assertTrue(texts(root).contains("3 Market Street"))
    }
}
