/*
 * Tests the fleet-code screen against a local server that knows one fleet, "demo". The server's
 * URL is saved in the store before the activity is built, so the screen's checks go to it. enter
 * types a code and presses next, then alternates between idling the main looper and sleeping,
 * because the reply comes over real HTTP on another thread. It stops at the first started activity
 * or visible error, or after 50 rounds. The tests cover an accepted code being stored and leading
 * to sign-in, empty and unknown codes, a stopped server, and the server picker.
 */
package com.ralvalix.driver.ui.fleetinfo

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.ralvalix.driver.shown
import com.ralvalix.driver.texts
import com.ralvalix.driver.ui.server.ServerActivity
import global.taas.wez.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
class FleetActivityTest {
    /**
     * The store getter builds a new SqlPersistentStore on every read, so each read sees what was
     * persisted rather than the state of one instance.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: StandInServer
    private lateinit var activity: FleetActivity
    private val store get() = SqlPersistentStore(context)

    @Before
    fun setUp() {
        server = StandInServer.start()
        server.addFleet("demo", "Demo Fleet")
        // Saved before the activity is built, so the screen already points at this server when it
        // starts.
        store.saveServerSettings(ServerRemoteConfig(dispatch = server.httpUrl()))
        activity = Robolectric.buildActivity(FleetActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.stop()
        // Only the server-choice test sets this property; clearing it after every test keeps it
        // from reaching the next one.
        System.clearProperty("remoteConfig.host")
    }

    private fun enter(code: String) {
        activity.findViewById<EditText>(R.id.edtFleetCode)!!.setText(code)
        shown(activity.findViewById<View>(R.id.btnFleetNext)).performClick()
        // At most 50 rounds of 100 ms, about five seconds of waiting.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (shadowOf(activity).peekNextStartedActivity() != null ||
                activity.findViewById<View>(R.id.tvFleetError)!!.visibility == View.VISIBLE) return
            Thread.sleep(100)
        }
    }

    @Test
    fun aKnownCodeIsStoredAndGoesOnToSignIn() {
        enter("demo")
        assertEquals("com.ralvalix.driver.ui.signin.SignInActivity",
            shadowOf(activity).nextStartedActivity.component!!.className)
        // The accepted code is persisted as the first entry of the stored fleet codes.
        assertEquals("demo", SqlPersistentStore(context).getFleetCodes()!![0])
    }

    @Test
    fun anUnknownCodeShowsTheErrorAndAnEmptyOneIsRefused() {
        enter("")
        // An empty code gets a field error from the screen itself.
        assertNotNull(activity.findViewById<EditText>(R.id.edtFleetCode)!!.error)
        enter("nope")
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.tvFleetError)!!.visibility)
        // Neither attempt started the sign-in screen.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun withTheServerDownTheCheckTellsTheDriver() {
        // Stopping the server before the press means the check's request can't be answered.
        server.stop()
        enter("demo")
        // Extra looper rounds let the failure reach the screen after enter returns.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle() }
        // Looks for the message anywhere in the window's text rather than in one particular view.
        assertTrue(texts(activity.window.decorView).contains(context.getString(R.string.error_server_unavailable)))
    }


    @Test
    fun theServerChoiceListsTheStoredAndTheRemoteConfigsServersAndPointsTheAppAtThePickedOne() {
        // A stored server with an address other than the test server, so the list shows two
        // distinct entries.
        store.saveServerSettings(ServerRemoteConfig(dispatch = "http://127.0.0.1:1"))
        // The remote config is read from the test server, and its entry is the test server's own
        // URL.
        System.setProperty("remoteConfig.host", server.httpUrl())
        shown(activity.findViewById<View>(R.id.btnFleetServer)).performClick()
        val choice = Robolectric.buildActivity(ServerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val group = choice.findViewById<RadioGroup>(R.id.rgServers)!!
        // Polls for up to 300 rounds of 100 ms, until both servers are listed.
        repeat(300) { if (group.childCount < 2) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() } }
        // The remote config's server is listed first and the stored server second.
        assertEquals(listOf(server.httpUrl(), "http://127.0.0.1:1"), (0 until group.childCount).map { (group.getChildAt(it) as RadioButton).text.toString() })
        // The stored server, second in the list, starts checked.
        assertTrue((group.getChildAt(1) as RadioButton).isChecked)
        shown(group.getChildAt(0)).performClick()
        shown(choice.findViewById<View>(R.id.btnServerDone)).performClick()
        // Picking the first entry and pressing done saves its URL as the base URL and 0 as the
        // server index.
        assertEquals(server.httpUrl(), store.baseUrl())
        assertEquals(0, store.getServerIndex())
        assertTrue(choice.isFinishing)
    }
}
