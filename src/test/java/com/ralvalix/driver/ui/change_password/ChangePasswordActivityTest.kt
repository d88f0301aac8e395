/*
 * Drives the change-password screen under Robolectric against a signed-in driver and the test
 * server, covering one accepted change and the refused paths. setUp signs in before it builds the
 * activity, so the screen always opens with a driver already stored, and tearDown stops the app
 * after every test. The submit helper types all three fields and presses the button. For answers
 * that go to the server, it then idles until the screen either finishes or shows its error text.
 * The assertions compare the password held in the server's driver record with the one saved in the
 * local store.
 */
package com.ralvalix.driver.ui.change_password

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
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
import org.robolectric.Shadows.shadowOf
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.shown

@RunWith(RobolectricTestRunner::class)
class ChangePasswordActivityTest {
    /**
     * One harness per test instance; the getters below read through it on every access rather than
     * holding a copy, so they see whatever signIn set up.
     */
    private val app = SignedInDriver()
    private val context get() = app.context
    private val store get() = app.store
    private val server get() = app.server
    private val driver get() = app.driver
    private lateinit var activity: ChangePasswordActivity

    @Before
    fun setUp() {
        app.signIn()
        // The activity is built only after signIn, so its context belongs to a signed-in app;
        // every test here passes true to createIntent.
        activity = Robolectric.buildActivity(ChangePasswordActivity::class.java,
            ChangePasswordActivity.createIntent(context, true)).setup().get()
    }

    @After
    fun tearDown() = app.stop()

    /** Fills and sends the form; one that [reachesServer] waits for the server's answer, one the screen refuses itself does not. */
    private fun submit(current: String, new: String, repeat: String, reachesServer: Boolean = true) {
        activity.findViewById<EditText>(R.id.edtCurrentPassword)!!.setText(current)
        activity.findViewById<EditText>(R.id.edtNewPassword)!!.setText(new)
        activity.findViewById<EditText>(R.id.edtConfirmPassword)!!.setText(repeat)
        shown(activity.findViewById<View>(R.id.btnChangePassword)).performClick()
        // A form the screen refuses on its own neither finishes nor shows the server's error view,
        // so neither condition would be met here; callers pass reachesServer = false for those.
        if (reachesServer) idleUntil { activity.isFinishing ||
            activity.findViewById<View>(R.id.tvChangePasswordError)!!.visibility == View.VISIBLE }
    }

    @Test
    fun theNewPasswordIsKeptOnTheServerAndInTheStore() {
        submit("secret", "better1", "better1")
        assertTrue(activity.isFinishing)
        // The server's copy and the store's copy are checked separately, so a change saved in only
        // one of the two places fails this test.
        assertEquals("better1", driver.password)
        assertEquals("better1", store.getDriverInfo()!!.password)
        // the driver made the change: the next start keeps the driver signed in
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java,
            Intent(Intent.ACTION_MAIN).setClass(context, LauncherActivity::class.java)).setup().get()
        // The launcher may start its next screen only after asynchronous work, so the test idles
        // until one is queued; nextStartedActivity then consumes that intent.
        idleUntil { shadowOf(launcher).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
    }

    @Test
    fun anEmptyFieldOrADifferentRepeatIsRefusedAndAWrongPasswordShowsTheError() {
        submit("secret", "", "", reachesServer = false)
        // With both new fields empty, the error lands on the new-password field.
        assertNotNull(activity.findViewById<EditText>(R.id.edtNewPassword)!!.error)
        submit("secret", "better1", "other", reachesServer = false)
        // When the repeat differs from the new password, the error goes on the confirm field
        // instead.
        assertNotNull(activity.findViewById<EditText>(R.id.edtConfirmPassword)!!.error)
        submit("wrong", "better1", "better1")
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.tvChangePasswordError)!!.visibility)
        // Only the third submit reached the server, and its wrong current password left the
        // server's copy at "secret".
        assertEquals("secret", driver.password)
    }
}
