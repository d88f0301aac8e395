/*
 * One Robolectric test of the trips page. With the fleet's marketplace on and the device's
 * position set, the server holds a confirmed booking and a marketplace job. The test checks that
 * the confirmed list, its date header and the second tab all show their text. It uses reflection
 * on private fields of SwipeRefreshLayout and of the list's item decoration to start a refresh and
 * to read the drawn headers.
 */
package com.ralvalix.driver.ui.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.locate
import com.ralvalix.driver.texts
import global.taas.wez.driver.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TripsPageTest {
    private val app = SignedInDriver()

    @After
    fun tearDown() = app.stop()


    @Test
    fun theTripsPageListsTheConfirmedBookingAndTheNearbyJob() {
        // With the fleet's marketplace on, the page must reach the two tabs that the wait below
        // counts.
        app.fleet.marketplace = true
        locate(10.78, 106.70)
        // The booking's request gives its pickup the address that the confirmed list must show.
        app.server.addBooking("driver", "B1", "booked")["request"] = mapOf("pickup" to mapOf("address" to "12 Harbour Road"))
        app.server.addMarketplaceJob("demo", "M1", "2030-01-01T09:00:00.000Z", "3 Market Street")
        val main = Robolectric.buildActivity(MainActivity::class.java, app.signIn()).setup().get()
        val root = main.window.decorView
        idleUntil { root.findViewById<TabLayout>(R.id.tabLayout)?.tabCount == 2 }

        // the driver pulls the confirmed list to load it from the server
        val refresh = root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        // SwipeRefreshLayout keeps its listener in the private mListener field. Calling onRefresh
        // on it starts the same load a pull does, without a touch gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { texts(root).contains("12 Harbour Road") }
        assertTrue(texts(root).contains("12 Harbour Road"))
        // the "Now" booking's header, drawn over the list, reads today's date
        val sticky = root.findViewById<RecyclerView>(R.id.rvMyTrips)!!.getItemDecorationAt(0)
        // The first item decoration keeps a private headers map whose values are header views;
        // texts collects the strings inside each one.
        val headers = (sticky.javaClass.getDeclaredField("headers").apply { isAccessible = true }.get(sticky) as Map<*, *>).values.flatMap { texts(it as View) }
        // A header must show today's date in the default locale's "MMM d, yyyy" pattern. The
        // failure message lists every header text.
        assertTrue(headers.toString(), headers.contains(SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(Date())))

        // The second tab lists the marketplace job.
        com.ralvalix.driver.shown(root.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.view).performClick()
        idleUntil { texts(root).contains("3 Market Street") }
        assertTrue(texts(root).contains("3 Market Street"))
    }
}
