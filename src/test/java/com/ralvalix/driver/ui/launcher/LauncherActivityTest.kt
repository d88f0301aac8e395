package com.ralvalix.driver.ui.launcher

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ralvalix.driver.shown
import com.ralvalix.driver.ui.signin.SignInActivity
import com.ralvalix.driver.ui.update.UpdateActivity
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
import unnamed.BookingApi
import unnamed.SqlPersistentStore

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    /**
     * Kept as a class-name string and compared with the started intent's component class name.
     */
    private val MAIN = "com.ralvalix.driver.ui.main.MainActivity"
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: StandInServer
    /** The app's repository, as its launcher holds it: its socket closes when the test ends. */
    private var repository: BookingApi? = null

    @Before
    fun setUp() {
        server = StandInServer.start()
        // The fleet code, user name and password here are what storeDriver saves and the sign-in
        // test types, so those entries match the server's records.
        server.addFleet("demo", "Demo Fleet")
        server.addDriver("demo", "anna", "s3cret")
        // tearDown clears this property again, so the server's address does not outlive the test.
        System.setProperty("remoteConfig.host", server.httpUrl())
        // As a driver who allows the location the launcher asks for.
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After
    fun tearDown() {
        // Runs on the repository captured by the last launch, before the server stops; it is null
        // if launch never ran.
        repository?.syncRemote()
        server.stop()
        System.clearProperty("remoteConfig.host")
    }

    /** A driver stored with the fleet code but with no access token the server issued. */
    private fun storeDriver() {
        // Two separate store instances write first the fleet code and then the driver record into
        // the same app context.
        SqlPersistentStore(context).setFleetCode("demo")
        SqlPersistentStore(context).saveDriverInfo(ContactInfo().apply {
            userId = "u1"; userName = "anna"; password = "s3cret"; fleetId = "demo"
            phoneFormat = PhoneFormat("VN", "901234567", "+84901234567", "+84"); driverInfo = DriverProfile()
        })
    }

    /**
     * Builds the launcher from a MAIN intent and records its view model's repository before
     * waiting. It then waits on the launchError view, so it returns once the launcher has chosen a
     * next screen or shown its error.
     */
    private fun launch(): LauncherActivity =
        waitOn(start<LauncherActivity>(Intent(Intent.ACTION_MAIN).setClass(context, LauncherActivity::class.java))
            .also { repository = it.viewModel?.repository }, R.id.launchError)

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> start(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** Waits until [activity] starts another or shows its error view [error]. */
    private fun <T : Activity> waitOn(activity: T, error: Int): T {
        // At most 300 rounds of idling the main looper and sleeping 100 ms, about 30 seconds. On
        // timeout the activity is still returned, so the caller's assertion reports the failure.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            // peekNextStartedActivity leaves the intent queued, so a later next() call can still
            // take it.
            if (shadowOf(activity).peekNextStartedActivity() != null ||
                activity.findViewById<View>(error)!!.visibility == View.VISIBLE) return activity
            Thread.sleep(100)
        }
        return activity
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call yields the following started
     * activity, or null once none is left.
     */
    private fun next(activity: Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun withNoFleetCodeGoesToTheFleetCodeScreen() {
        // With nothing stored, the fleet code screen is the first activity the launcher starts.
        assertEquals("com.ralvalix.driver.ui.fleetinfo.FleetActivity", next(launch()).component!!.className)
    }

    @Test
    fun aDriverSignedInThroughTheScreensIsLoggedInAgainOnTheNextStart() {
        // The launcher's intent builds the fleet screen. Entering the code and tapping next leads
        // to sign-in, which is waited on through the fleet screen's own error view.
        val fleet = start<Activity>(next(launch()))
        fleet.findViewById<EditText>(R.id.edtFleetCode)!!.setText("demo")
        shown(fleet.findViewById<View>(R.id.btnFleetNext)).performClick()
        val signIn = start<Activity>(next(waitOn(fleet, R.id.tvFleetError)))
        signIn.findViewById<EditText>(R.id.edtSignInUserName)!!.setText("anna")
        signIn.findViewById<EditText>(R.id.edtSignInPassword)!!.setText("s3cret")
        shown(signIn.findViewById<View>(R.id.btnSignIn)).performClick()
        // Sign-in must reach the home screen. The second launch then proves the login was kept,
        // because the launcher goes straight there.
        assertEquals(MAIN, next(waitOn(signIn, R.id.tvSignInError)).component!!.className)
        assertEquals(MAIN, next(launch()).component!!.className)
    }

    @Test
    fun aStoredDriverWhoseLoginTheServerRefusesGoesToSignIn() {
        storeDriver()
        assertEquals(SignInActivity::class.java.name, next(launch()).component!!.className)
    }

    @Test
    fun aNewerAppVersionOfTheFleetOpensTheUpdateScreenWhichListsWhatIsNewAndOpensTheStorePage() {
        // Re-adding the same fleet code gives it a version name and a two-line list of changes,
        // neither of which setUp's fleet had.
        server.addFleet("demo", "Demo Fleet").apply { versionName = "1.2"; versionInfo = "Faster\nSafer" }
        // Only the fleet code is stored, no driver, and the launcher must still open the update
        // screen.
        SqlPersistentStore(context).setFleetCode("demo")
        val opened = next(launch())
        assertEquals(UpdateActivity::class.java.name, opened.component!!.className)
        val update = start<Activity>(opened)
        assertEquals("Faster\nSafer", update.findViewById<TextView>(R.id.tvWhatIsNew)!!.text.toString())
        shown(update.findViewById<View>(R.id.btnUpdate)).performClick()
        // The update button starts an intent whose data is the market URI for the app's package
        // id.
        assertEquals("market://details?id=global.taas.wez.driver", next(update).dataString)
    }

    @Test
    fun withTheServerDownShowsTheErrorAndRetry() {
        storeDriver()
        // The server stops before launch, and its old URL is saved as the dispatch setting, so the
        // launcher's requests reach an address nothing answers.
        server.stop()
        SqlPersistentStore(context).saveServerSettings(ServerRemoteConfig(dispatch = server.httpUrl()))
        val activity = launch()
        val error = activity.findViewById<TextView>(R.id.launchError)!!
        assertEquals(View.VISIBLE, error.visibility)
        // Only checks that some message is shown, not its wording.
        assertTrue(error.text.isNotEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.launchRetry)!!.visibility)
    }
}
