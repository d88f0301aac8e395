/*
 * Exercises the driver's info screens on a fake server, each started with the intent its caller
 * would use. The inbox deletes two of three messages through long-press selection and opens the
 * one left. The events page's link opens an event's detail page. A signed-out start of that detail
 * goes to the launcher. An emergency contact is added, edited with a new country and deleted. A
 * document upload leaves the document pending. Each test checks the server's state to see what the
 * screens sent.
 */
package com.ralvalix.driver.ui.notification

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.qupworld.lib.library.Country
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.ui.documents.DocumentsActivity
import com.ralvalix.driver.ui.documents.detail.DocumentDetailActivity
import com.ralvalix.driver.ui.emergency.EmergencyActivity
import com.ralvalix.driver.ui.emergency.add.EmergencyAddActivity
import com.ralvalix.driver.ui.events.EventsActivity
import com.ralvalix.driver.ui.feed_detail.FeedDetailActivity
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import global.taas.wez.driver.R
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.NotificationFragment
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.shown

/** The inbox, events, emergency contacts and documents, started as their callers start them. */
@RunWith(RobolectricTestRunner::class)
class DriverInfoScreensTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val app = SignedInDriver()
    private val server get() = app.server

    @After
    fun tearDown() = app.stop()

    private fun <T : AppActivity2<*>> start(type: Class<T>, intent: Intent = Intent(context, type)): T =
        Robolectric.buildActivity(type, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * A plain HTTP GET that reads the whole body as text; the tests use it to read pages the fake
     * server serves.
     */
    private fun get(url: String): String = (URL(url).openConnection() as HttpURLConnection).inputStream.reader().readText()

    private fun rows(activity: AppActivity2<*>, id: Int) = activity.findViewById<RecyclerView>(id)!!

    @Test
    fun theInboxListsTheMessagesDeletesTwoAndOpensOne() {
        // The first message's id is kept, because it must be the one left after the delete.
        val first = server.addInboxMessage("driver", "Fuel bonus", "Fill up today", null)
        server.addInboxMessage("driver", "New zone", "Airport is open", null)
        server.addInboxMessage("driver", "Welcome", "Hello", null)
        app.signIn()
        val activity = start(NotificationActivity::class.java)
        val list = rows(activity, R.id.rvNotification)
        idleUntil { list.childCount == 3 }
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.flContainer) as NotificationFragment
        // The fragment's handlers are called directly: the long click starts a selection with row
        // 0 and the click adds row 1. Since the first message survives, the test expects rows 0
        // and 1 to hold the two messages added later.
        fragment.onItemLongClick(shown(list.getChildAt(0)), 0)
        fragment.onItemClick(shown(list.getChildAt(1)), 1)
        shown(activity.toolbar!!.findViewById<View>(R.id.actionDelete)).performClick()
        idleUntil { server.inbox("driver").size == 1 }
        assertEquals(listOf(first["_id"]), server.inbox("driver").map { it["_id"] })

        // After the delete, the remaining message is row 0.
        fragment.onItemClick(shown(list.getChildAt(0)), 0)
        val next = shadowOf(activity).nextStartedActivity
        val detail = start(NotificationDetailActivity::class.java, next)
        assertEquals("Fuel bonus", detail.findViewById<TextView>(R.id.tvDetailTitle)!!.text.toString())
        assertEquals("Fill up today", detail.findViewById<TextView>(R.id.tvDetailContent)!!.text.toString())
    }

    @Test
    fun theEventsListOpensAnEventAndItsPage() {
        // Points the events page at the fake server's events path.
        app.fleet.eventSetting = mapOf("availableOnDrv" to true, "urlOfDrv" to server.httpUrl() + "/events")
        app.signIn()
        val event = server.addEvent("Ride 50 trips", "Earn a bonus")
        val activity = start(EventsActivity::class.java)
        val web = activity.findViewById<WebView>(R.id.wvEvents)!!
        // Takes the first href from the page served at the web view's last loaded URL.
        val link = Regex("href=\"([^\"]+)\"").find(get(shadowOf(web).lastLoadedUrl))!!.groupValues[1]
        // True means the screen handles the link itself, and it starts the event detail with the
        // event's id.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link))
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(event["eventId"], open.getStringExtra("eventId"))

        val detail = start(FeedDetailActivity::class.java, open)
        val page = shadowOf(detail.findViewById<WebView>(R.id.wvContent)!!).lastLoadedUrl
        assertTrue(get(page).contains("Earn a bonus"))
    }

    @Test
    fun aSignedOutDriverGoesFromAnEventToTheLauncher() {
        // Without a sign-in, the screen finishes and starts the launcher.
        val event = Robolectric.buildActivity(FeedDetailActivity::class.java).setup().get()
        assertTrue(event.isFinishing)
        assertEquals(LauncherActivity::class.java.name, shadowOf(event).nextStartedActivity.component!!.className)
    }

    /**
     * Waits for the country code to be filled before typing, then idles so that reactions to the
     * new text have run.
     */
    private fun fillContact(name: String, phone: String): EmergencyAddActivity {
        val add = start(EmergencyAddActivity::class.java)
        idleUntil { add.findViewById<TextView>(R.id.tvCountryCode)!!.text.isNotEmpty() }
        add.findViewById<EditText>(R.id.edtContactName)!!.setText(name)
        add.findViewById<EditText>(R.id.edtPhoneNumber)!!.setText(phone)
        shadowOf(Looper.getMainLooper()).idle()
        return add
    }

    @Test
    fun anEmergencyContactIsAddedListedAndDeletedButNotWithAnEmptyPhone() {
        app.signIn()
        // A phone made only of spaces keeps Save hidden.
        assertFalse(fillContact("Bea", " ").toolbar!!.menu.findItem(R.id.actionSave).isVisible)

        val add = fillContact("Bea", "2025550111")
        shown(add.toolbar!!.findViewById<View>(R.id.actionSave)).performClick()
        idleUntil { add.isFinishing }
        // The full number is the dialling code plus the digits typed; the default code here gives
        // +1, and later Spain gives +34.
        assertEquals("+12025550111", (server.emergencyContacts().single()["phone"] as Map<*, *>)["full"])

        // Opens the list, waits for its one row, taps it and starts the editor from the intent
        // that tap started.
        fun edit(): EmergencyAddActivity {
            val list = start(EmergencyActivity::class.java)
            idleUntil { rows(list, R.id.rvContacts).childCount == 1 }
            shown(rows(list, R.id.rvContacts).getChildAt(0)).performClick()
            return start(EmergencyAddActivity::class.java, shadowOf(list).nextStartedActivity)
        }
        // edited: a new name and Spain picked; Save stays
        var edit = edit()
        assertEquals("Bea", edit.findViewById<EditText>(R.id.edtContactName)!!.text.toString())
        edit.findViewById<EditText>(R.id.edtContactName)!!.setText("Bea Cruz")
        shown(edit.findViewById<View>(R.id.tvCountryCode)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val countries = edit.findViewById<ListView>(R.id.lvCountry)!!
        // Spain is found by its ISO code rather than by a fixed position.
        val spain = (0 until countries.count).first { (countries.getItemAtPosition(it) as Country).mCountryISO == "ES" }
        countries.setSelection(spain)
        idleUntil { countries.firstVisiblePosition <= spain && spain <= countries.lastVisiblePosition }
        // A ListView keeps views only for visible rows, so Spain's view is the child at its
        // position minus the first visible position.
        countries.performItemClick(shown(countries.getChildAt(spain - countries.firstVisiblePosition)), spain, 0)
        shadowOf(Looper.getMainLooper()).idle()
        shown(edit.toolbar!!.findViewById<View>(R.id.actionSave)).performClick()
        idleUntil { edit.isFinishing }
        assertEquals(listOf("Bea Cruz", "+342025550111"), server.emergencyContacts().single().let { listOf(it["name"], (it["phone"] as Map<*, *>)["full"]) })

        edit = edit()
        shown(edit.findViewById<View>(R.id.tvDeleteContact)).performClick()
        // The positive button of the confirm dialog performs the delete.
        shown((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)).performClick()
        idleUntil { edit.isFinishing }
        assertTrue(server.emergencyContacts().isEmpty())
    }

    @Test
    fun theDocumentsListOpensADocumentWhoseUploadReachesTheServer() {
        server.addDocument("driver", "Driving licence", "expired")
        app.signIn()
        val activity = start(DocumentsActivity::class.java)
        idleUntil { rows(activity, R.id.rvDocuments).childCount == 1 }
        shown(rows(activity, R.id.rvDocuments).getChildAt(0)).performClick()
        val detail = start(DocumentDetailActivity::class.java, shadowOf(activity).nextStartedActivity)
        detail.findViewById<EditText>(R.id.edtDocumentNumber)!!.setText("B1234567")
        detail.findViewById<EditText>(R.id.edtExpiredDate)!!.setText("2030-01-31")
        shown(detail.findViewById<View>(R.id.btnUpload)).performClick()
        idleUntil { detail.isFinishing }
        val document = server.documents("driver").single()
        // An upload stores the number and date and sets the document's status to pending.
        assertEquals(listOf("B1234567", "2030-01-31", "pending"), listOf(document["number"], document["expiredDate"], document["status"]))
    }
}
