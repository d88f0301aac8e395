package com.ralvalix.driver.ui.change_password

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ralvalix.driver.ui.signin.SignInActivity
import global.taas.wez.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
class ChangePasswordActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val store get() = SqlPersistentStore(context)
    private lateinit var server: StandInServer
    private lateinit var driver: StandInServer.Driver
    private lateinit var activity: ChangePasswordActivity

    @Before
    fun setUp() {
        server = StandInServer.start()
        server.addFleet("demo", "Demo Fleet")
        driver = server.addDriver("demo", "driver", "secret")
        store.saveServerSettings(ServerRemoteConfig(dispatch = server.httpUrl()))
        store.setFleetCode("demo")
        // signed in as the app does it, so the socket is logged in
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        signIn.findViewById<EditText>(R.id.edtSignInUserName)!!.setText("driver")
        signIn.findViewById<EditText>(R.id.edtSignInPassword)!!.setText("secret")
        signIn.findViewById<View>(R.id.btnSignIn)!!.performClick()
        settle { shadowOf(signIn).peekNextStartedActivity() != null }
        activity = Robolectric.buildActivity(ChangePasswordActivity::class.java,
            ChangePasswordActivity.createIntent(context, true)).setup().get()
    }

    @After
    fun tearDown() = server.stop()

    private fun settle(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(100)
        }
    }

    private fun submit(current: String, new: String, repeat: String) {
        activity.findViewById<EditText>(R.id.edtCurrentPassword)!!.setText(current)
        activity.findViewById<EditText>(R.id.edtNewPassword)!!.setText(new)
        activity.findViewById<EditText>(R.id.edtConfirmPassword)!!.setText(repeat)
        activity.findViewById<View>(R.id.btnChangePassword)!!.performClick()
        settle { activity.isFinishing ||
            activity.findViewById<View>(R.id.tvChangePasswordError)!!.visibility == View.VISIBLE }
    }

    @Test
    fun theNewPasswordIsKeptOnTheServerAndInTheStore() {
        submit("secret", "better1", "better1")
        assertTrue(activity.isFinishing)
        assertEquals("better1", driver.password)
        assertEquals("better1", store.getDriverInfo()!!.password)
    }

    @Test
    fun anEmptyFieldOrADifferentRepeatIsRefusedAndAWrongPasswordShowsTheError() {
        submit("secret", "", "")
        assertNotNull(activity.findViewById<EditText>(R.id.edtNewPassword)!!.error)
        submit("secret", "better1", "other")
        assertNotNull(activity.findViewById<EditText>(R.id.edtConfirmPassword)!!.error)
        submit("wrong", "better1", "better1")
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.tvChangePasswordError)!!.visibility)
        assertEquals("secret", driver.password)
    }
}
