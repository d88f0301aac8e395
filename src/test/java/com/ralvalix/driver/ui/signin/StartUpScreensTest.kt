/*
 * Drives the app's start-up screens against the test server of a SignedInDriver: sign-in with a
 * password, sign-in links carrying a code, the fleet's terms link and a restart through the
 * launcher. Each test builds the screen with Robolectric, acts on its views, then checks which
 * screen comes next and what the store holds. Most outcomes arrive asynchronously, so each check
 * waits first, either in waitFor or in idleUntil. app.stop() after each test shuts down what
 * SignedInDriver runs.
 */
package com.ralvalix.driver.ui.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ralvalix.driver.ui.term.TermActivity
import global.taas.wez.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.SqlPersistentStore
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.shown
import com.ralvalix.driver.ui.launcher.LauncherActivity

@RunWith(RobolectricTestRunner::class)
class StartUpScreensTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A new SqlPersistentStore over the same context is built on every read, so each assertion
     * reads what the sign-in wrote.
     */
    private val store get() = SqlPersistentStore(context)
    private val app = SignedInDriver()
    private val server get() = app.server

    @After
    fun tearDown() = app.stop()

    /**
     * Polls at most 300 times, idling the main looper and then sleeping 100 ms, so it waits up to
     * about 30 seconds. It returns as soon as the activity has started another screen or the given
     * view is visible. On timeout it returns silently and leaves the failure to the caller's
     * assertions.
     */
    private fun waitFor(activity: Activity, view: Int) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (shadowOf(activity).peekNextStartedActivity() != null ||
                activity.findViewById<View>(view)!!.visibility == View.VISIBLE) return
            Thread.sleep(100)
        }
    }

    /**
     * Types the user name "driver" and the given password, taps sign-in, then waits for either the
     * next screen or the error text.
     */
    private fun signIn(password: String): SignInActivity {
        val activity = app.signInScreen().get()
        activity.findViewById<EditText>(R.id.edtSignInUserName)!!.setText("driver")
        activity.findViewById<EditText>(R.id.edtSignInPassword)!!.setText(password)
        shown(activity.findViewById<View>(R.id.btnSignIn)).performClick()
        waitFor(activity, R.id.tvSignInError)
        return activity
    }

    @Test
    fun signInWithTheServersCredentialsGoesOnToTheMainScreen() {
        val activity = signIn("secret")
        assertEquals("com.ralvalix.driver.ui.main.MainActivity",
            shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("driver", store.getDriverInfo()!!.userName)
        assertTrue(store.getAccessToken()!!.isNotEmpty())
    }

    @Test
    fun signInWithAWrongPasswordShowsTheErrorAndKeepsNoDriver() {
        val activity = signIn("wrong")
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.tvSignInError)!!.visibility)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(store.getDriverInfo())
    }

    private fun signInLink(code: String): SignInActivity {
        // The link carries a state and a code; only the code differs between the refused and the
        // accepted case.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("wezfleetd://signin?state=s1,code=$code"))
        // the link opens the sign-in screen
        assertEquals(SignInActivity::class.java.name, context.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(SignInActivity::class.java, link).setup().get()
        waitFor(activity, R.id.tvSignInError)
        return activity
    }

    @Test
    fun aSignInLinkSignsInWithTheCodeTheServerIssuedAndAnUnknownCodeShowsTheErrorAndKeepsTheDriver() {
        // a signed-in driver opens the links
        app.signIn()
        val refused = signInLink("unknown")
        assertEquals(context.getString(R.string.signin_error_link),
            refused.findViewById<TextView>(R.id.tvSignInError)!!.text.toString())
        // The launcher, restarted after the refused link, still goes to the main screen, so the
        // refused link left the signed-in driver in place.
        val restart = Robolectric.buildActivity(LauncherActivity::class.java,
            Intent(Intent.ACTION_MAIN).setClass(context, LauncherActivity::class.java)).setup().get()
        idleUntil { shadowOf(restart).peekNextStartedActivity() != null }
        assertEquals("com.ralvalix.driver.ui.main.MainActivity", shadowOf(restart).nextStartedActivity.component!!.className)
        // issueSignInCode returns a code the server accepts for "driver", so this link signs in.
        val activity = signInLink(server.issueSignInCode("driver"))
        assertEquals("com.ralvalix.driver.ui.main.MainActivity",
            shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("driver", store.getDriverInfo()!!.userName)
    }

    @Test
    fun theTermsLinkOpensTheFleetsTermsThatCameWithTheSignInAndAcceptingThemGoesOn() {
        // The terms are set on the fleet before signing in, because the screen shows the terms
        // that came with the sign-in.
        server.addFleet("demo", "Demo Fleet").terms = "Drive safely."
        signIn("secret")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("global.taas.wez.driver.terms:"))
        assertEquals(TermActivity::class.java.name, context.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(TermActivity::class.java, link).setup().get()
        assertEquals("Drive safely.", activity.findViewById<TextView>(R.id.tvTerms)!!.text.toString())
        shown(activity.findViewById<View>(R.id.btnAcceptTerms)).performClick()
        // Accepting returns RESULT_OK to the caller and finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anInactiveDriversRestartIsRefusedAndGoesBackToSignIn() {
        app.signIn()
        // The driver is made inactive only after signing in, so the stored session exists and the
        // launcher's check at restart is what refuses it.
        app.driver.active = false
        val restart = Robolectric.buildActivity(LauncherActivity::class.java,
            Intent(Intent.ACTION_MAIN).setClass(context, LauncherActivity::class.java)).setup().get()
        idleUntil { shadowOf(restart).peekNextStartedActivity() != null }
        assertEquals(SignInActivity::class.java.name, shadowOf(restart).nextStartedActivity.component!!.className)
    }
}
