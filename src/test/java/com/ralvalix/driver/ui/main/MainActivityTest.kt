package com.ralvalix.driver.ui.main

import android.content.Context
import android.content.Intent
import android.os.Looper
import java.time.Duration
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.ralvalix.driver.ui.signin.SignInActivity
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
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer
import com.google.gson.Gson
import unnamed.BookOffSetting
import unnamed.ServerRemoteConfig
import unnamed.SpaceNavigationView
import unnamed.SqlPersistentStore

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: StandInServer
    private lateinit var driver: StandInServer.Driver

    @Before
    fun setUp() {
        server = StandInServer.start()
        server.addFleet("demo", "Demo Fleet")
        driver = server.addDriver("demo", "driver", "secret")
        SqlPersistentStore(context).saveServerSettings(ServerRemoteConfig(dispatch = server.httpUrl()))
        SqlPersistentStore(context).setFleetCode("demo")
    }

    @After
    fun tearDown() = server.stop()

    private fun idleUntil(done: () -> Boolean) {
        repeat(100) {
            // the clock moves on too: the bottom bar is built after a delay and a layout pass
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(100)
        }
    }

    /** Signs the driver in as the sign-in screen does; gives the intent it starts. */
    private fun signIn(): Intent {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        signIn.findViewById<EditText>(R.id.edtSignInUserName)!!.setText("driver")
        signIn.findViewById<EditText>(R.id.edtSignInPassword)!!.setText("secret")
        signIn.findViewById<View>(R.id.btnSignIn)!!.performClick()
        idleUntil { shadowOf(signIn).peekNextStartedActivity() != null }
        return shadowOf(signIn).nextStartedActivity
    }

    @Test
    fun aSignedInDriverReachesTheHomeScreenAndGoesAvailableThenBooksOff() {
        val main = Robolectric.buildActivity(MainActivity::class.java, signIn()).setup().get()
        val bar = main.findViewById<SpaceNavigationView>(R.id.customBottomBar)!!
        idleUntil { bar.centreButton != null }

        bar.centreButton!!.performClick()
        idleUntil { driver.status == 1 }
        assertEquals(1, driver.status)

        bar.centreButton!!.performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.btn30Min)!!.performClick()
        idleUntil { driver.status == 2 }
        val minutesLeft = (driver.bookedOffUntil - System.currentTimeMillis()) / 60_000.0
        assertTrue(minutesLeft > 29 && minutesLeft <= 30)
    }

    @Test
    fun aBookOffWhoseTimeHasPassedMakesTheDriverAvailableAtTheNextStart() {
        val intent = signIn()
        driver.status = 2
        // Booked off for 30 minutes, 31 minutes ago.
        SqlPersistentStore(context).setDriverSettings(true, null,
            Gson().toJson(BookOffSetting(30, System.currentTimeMillis() - 31 * 60_000L)))
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idleUntil { driver.status == 1 }
        assertEquals(1, driver.status)
    }
}
