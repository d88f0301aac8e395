package com.ralvalix.driver.ui.fleetinfo

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import global.taas.wez.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: StandInServer
    private lateinit var activity: FleetActivity

    @Before
    fun setUp() {
        server = StandInServer.start()
        server.addFleet("demo", "Demo Fleet")
        SqlPersistentStore(context).saveServerSettings(ServerRemoteConfig(dispatch = server.httpUrl()))
        activity = Robolectric.buildActivity(FleetActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.stop()

    private fun enter(code: String) {
        activity.findViewById<EditText>(R.id.edtFleetCode)!!.setText(code)
        activity.findViewById<View>(R.id.btnFleetNext)!!.performClick()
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
        assertEquals("demo", SqlPersistentStore(context).getFleetCodes()!![0])
    }

    @Test
    fun anUnknownCodeShowsTheErrorAndAnEmptyOneIsRefused() {
        enter("")
        assertNotNull(activity.findViewById<EditText>(R.id.edtFleetCode)!!.error)
        enter("nope")
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.tvFleetError)!!.visibility)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
