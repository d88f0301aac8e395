package com.ralvalix.driver.ui.launcher

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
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
import standin.server.StandInServer
import unnamed.ContactInfo
import unnamed.DriverProfile
import unnamed.PhoneFormat
import unnamed.ServerRemoteConfig
import unnamed.SqlPersistentStore

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start()
        server.addFleet("demo", "Demo Fleet")
        server.addDriver("demo", "anna", "s3cret")
        System.setProperty("remoteConfig.host", server.httpUrl())
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("remoteConfig.host")
    }

    private fun storeDriver() {
        SqlPersistentStore(context).saveDriverInfo(ContactInfo().apply {
            userId = "u1"; userName = "anna"; password = "s3cret"; fleetId = "demo"
            phoneFormat = PhoneFormat("VN", "901234567", "+84901234567", "+84"); driverInfo = DriverProfile()
        })
    }

    private fun launch(): LauncherActivity {
        val intent = Intent(Intent.ACTION_MAIN).setClass(context, LauncherActivity::class.java)
        val activity = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        repeat(80) {
            shadowOf(Looper.getMainLooper()).idle()
            if (shadowOf(activity).peekNextStartedActivity() != null ||
                activity.findViewById<View>(R.id.launchError)!!.visibility == View.VISIBLE) return activity
            Thread.sleep(100)
        }
        return activity
    }

    @Test
    fun withNoFleetCodeGoesToTheFleetCodeScreen() {
        val next = shadowOf(launch()).nextStartedActivity
        assertEquals("com.ralvalix.driver.ui.fleetinfo.FleetActivity", next.component!!.className)
    }

    @Test
    fun withAStoredDriverLogsInAndGoesOnToTheMainScreen() {
        storeDriver()
        val next = shadowOf(launch()).nextStartedActivity
        assertEquals("com.ralvalix.driver.ui.main.MainActivity", next.component!!.className)
        assertEquals(server.httpUrl(), SqlPersistentStore(context).baseUrl())
    }

    @Test
    fun withTheServerDownShowsTheErrorAndRetry() {
        storeDriver()
        server.stop()
        SqlPersistentStore(context).saveServerSettings(ServerRemoteConfig(dispatch = server.httpUrl()))
        val activity = launch()
        val error = activity.findViewById<TextView>(R.id.launchError)!!
        assertEquals(View.VISIBLE, error.visibility)
        assertTrue(error.text.isNotEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.launchRetry)!!.visibility)
    }
}
