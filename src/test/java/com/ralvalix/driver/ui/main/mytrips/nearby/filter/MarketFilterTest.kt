/*
 * Drives the main screen's nearby tab end to end. It seeds two zones with one marketplace job in
 * each, picks the driver's only plate, opens the nearby tab and waits for both jobs' addresses.
 * The filter screen is built from the intent that the tab's filter button started, and its result
 * is handed back to the main activity with receiveResult, with the request intent kept from
 * openFilter. A first pass cancels after toggling boxes on the zone list; a second pass taps the
 * Harbour chip away and applies, after which only the Centre job's row remains, and its tap opens
 * the detail of job m1.
 */
package com.ralvalix.driver.ui.main.mytrips.nearby.filter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.locate
import com.ralvalix.driver.nextStarted
import com.ralvalix.driver.shown
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity
import com.ralvalix.driver.ui.marketplace_detail.MarketPlaceDetailActivity
import global.taas.wez.driver.R
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

/** The nearby tab's filter: the zones left out narrow the fleet's open jobs that the tab lists, whose rows open their detail. */
@RunWith(RobolectricTestRunner::class)
class MarketFilterTest {
    private val app = SignedInDriver()

    @After
    fun tearDown() = app.stop()

    /**
     * Gathers the text of every shown TextView under view, depth first and in child order. A
     * hidden view contributes nothing, and neither does anything under it, because isShown also
     * needs every ancestor to be visible. Buttons are TextViews, so their labels are included.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun leavingAZoneOutNarrowsTheNearbyListWhoseRowOpensTheJob() {
        app.fleet.marketplace = true
        app.server.addZone("demo", "z1", "Centre")
        app.server.addZone("demo", "z2", "Harbour")
        // ISO date of the day after the run plus a time, so both jobs always lie in the future.
        // The casts below let the test write a zoneId into each returned job's pickup map: m1 goes
        // in z1 and m2 in z2.
        val tomorrow = LocalDate.now().plusDays(1).toString() + " 10:00"
        ((app.server.addMarketplaceJob("demo", "m1", tomorrow, "5 Dam Sq")["request"] as Map<*, *>)["pickup"] as MutableMap<String, Any>)["zoneId"] = "z1"
        ((app.server.addMarketplaceJob("demo", "m2", tomorrow, "7 Dock Rd")["request"] as Map<*, *>)["pickup"] as MutableMap<String, Any>)["zoneId"] = "z2"
        locate(52.37, 4.89)
        // the driver's car is one of the fleet's sedans, which take transport jobs: chosen on the plate screen
        app.fleet.vehicleTypes.add(mapOf("ty" to "Sedan"))
        // One Sedan plate for this driver, so the plate screen's group shows exactly one choice.
        app.server.addVehicle("driver", "v1", "51A-12345", "Sedan")
        // The intent returned here starts MainActivity further down, after the plate screen has
        // finished.
        val next = app.signIn()
        val plates = Robolectric.buildActivity(LicensePlateActivity::class.java).setup().get()
        idleUntil { plates.findViewById<RadioGroup>(R.id.rgPlates)!!.childCount == 1 }
        shown(plates.findViewById<RadioGroup>(R.id.rgPlates)!!.getChildAt(0)).performClick()
        idleUntil { plates.isFinishing }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val root = main.window.decorView
        idleUntil { root.findViewById<TabLayout>(R.id.tabLayout)?.tabCount == 2 }
        // Tab index 1 is the tab that lists the nearby jobs.
        shown(root.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.view).performClick()
        idleUntil { texts(root).containsAll(listOf("5 Dam Sq", "7 Dock Rd")) }
        assertTrue(texts(root).containsAll(listOf("5 Dam Sq", "7 Dock Rd")))

        // the filter screen that the tab's Filter opens, once it shows the zones
        fun openFilter(): Pair<android.content.Intent, MarketFilterActivity> {
            shown(root.findViewById<View>(R.id.btn_filter)).performClick()
            var started: ShadowActivity.IntentForResult? = null
            idleUntil {
                // Drains the main activity's started queue and skips intents aimed at other
                // screens. The loop ends with the filter's intent, or with null when the queue
                // runs dry, and in that case idleUntil polls again.
                do { started = shadowOf(main).nextStartedActivityForResult }
                while (started != null && started!!.intent.component?.className != MarketFilterActivity::class.java.name)
                started != null
            }
            val filter = Robolectric.buildActivity(MarketFilterActivity::class.java, started!!.intent).setup().get()
            // Harbour's name appearing shows that the zones have loaded.
            idleUntil { texts(filter.window.decorView).contains("Harbour") }
            // The request intent is returned too, because receiveResult needs it to match the
            // result to its request.
            return started!!.intent to filter
        }
        // Change opens the zone list, a box per zone ticked as selected; Clear unticks them (back then stays on the
        // list) and All ticks them; with Harbour's box unticked, the toolbar's back arrow leaves the list for the
        // summary with Centre's chip, and the summary for the tab, the filter unchanged
        val (leftIntent, left) = openFilter()
        // The back arrow has no id to look up, so it is taken as the toolbar's first ImageButton
        // child.
        val back = left.toolbar!!.let { bar -> (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is ImageButton } }
        shown(left.findViewById<View>(R.id.tvChangeZone)).performClick()
        val list = left.findViewById<RecyclerView>(R.id.lvZones)!!
        // Re-reads the list's current children on every call, so it sees views rebound after Clear
        // or All. Each child must be a CheckBox or the cast throws.
        val boxes = { (0 until list.childCount).map { list.getChildAt(it) as CheckBox } }
        idleUntil { boxes().size == 2 }
        assertEquals(listOf("Centre" to true, "Harbour" to true), boxes().map { shown(it).text.toString() to it.isChecked })
        shown(left.toolbar!!.findViewById<View>(R.id.actionClear)).performClick()
        idleUntil { boxes().none { it.isChecked } }
        shown(back).performClick()
        assertEquals(left.getString(R.string.operation_zone), left.toolbar!!.title.toString())
        shown(left.toolbar!!.findViewById<View>(R.id.actionAll)).performClick()
        idleUntil { boxes().all { it.isChecked } }
        // Index 1 is Harbour, by the order asserted above.
        shown(boxes()[1]).performClick()
        shown(back).performClick()
        assertFalse(left.isFinishing)
        assertEquals(left.getString(R.string.marketplace_filter_title), left.toolbar!!.title.toString())
        // The chip group's first text is dropped, which leaves only the zone chips.
        assertEquals(listOf("Centre"), texts(left.findViewById<View>(R.id.chipTag)!!).drop(1))
        shown(back).performClick()
        assertTrue(left.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).resultCode)
        // The cancelled result is still delivered, so the tab handles it as it would on a device.
        shadowOf(main).receiveResult(leftIntent, Activity.RESULT_CANCELED, shadowOf(left).resultIntent)

        val (filterIntent, filter) = openFilter()
        // the Harbour zone's tag is tapped away
        val chips = filter.findViewById<ViewGroup>(R.id.chipTag)!!
        // The chip is found by its zone name, not by its position.
        shown((0 until chips.childCount).map { chips.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvZone)?.text == "Harbour" }).performClick()
        shown(filter.findViewById<View>(R.id.btnApply)).performClick()
        assertTrue(filter.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)

        // The OK result and its data go back to main, after which Harbour's job leaves the list.
        shadowOf(main).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        idleUntil { !texts(root).contains("7 Dock Rd") }
        assertTrue(texts(root).contains("5 Dam Sq"))
        assertFalse(texts(root).contains("7 Dock Rd"))

        // the job's row opens its detail
        val rows = root.findViewById<RecyclerView>(R.id.rvNearby)!!
        // The row is found by its content, since the test does not fix the row order.
        shown((0 until rows.childCount).map { rows.getChildAt(it) }.first { "5 Dam Sq" in texts(it) }).performClick()
        // The started intent must carry the tapped job, m1.
        assertEquals("m1", MarketPlaceDetailActivity.getBook(nextStarted(main, MarketPlaceDetailActivity::class.java)!!).bookId)
    }
}
