package com.ralvalix.driver

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.hardware.Camera
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.graphics.drawable.ColorDrawable
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ralvalix.driver.ui.fleetinfo.FleetActivity
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.facemask.FaceMaskActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import global.taas.wez.driver.R
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer
import org.robolectric.shadows.ShadowCamera
import unnamed.FaceMaskViewModel
import unnamed.BookingApi
import unnamed.ServerRemoteConfig
import unnamed.SqlPersistentStore

/**
 * The set-up that the screen tests share: the stand-in server with fleet "demo" and its driver
 * "driver" / "secret", the remote config pointed at it as the start command does, and the driver
 * signed in through the app's screens: launcher, fleet code, sign-in.
 */
class SignedInDriver {
    val context: Context = RuntimeEnvironment.getApplication()
    val store get() = SqlPersistentStore(context)
    val server: StandInServer = StandInServer.start()
    val fleet: StandInServer.Fleet = server.addFleet("demo", "Demo Fleet")
    val driver: StandInServer.Driver = server.addDriver("demo", "driver", "secret")

    /** The app's repository, as its screens hold it. */
    private var repository: BookingApi? = null

    init {
        System.setProperty("remoteConfig.host", server.httpUrl())
    }

    /**
     * Opens the app as the driver does: the launcher (the location it asks for allowed), then the
     * fleet code screen, where "demo" is entered; gives the sign-in screen that follows. Each screen
     * left stops, as the app leaves it.
     */
    fun signInScreen(): ActivityController<SignInActivity> {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java,
            Intent(Intent.ACTION_MAIN).setClass(context, LauncherActivity::class.java)).setup()
        repository = launcher.get().viewModel?.repository
        val fleetCode = Robolectric.buildActivity(FleetActivity::class.java, leave(launcher, FleetActivity::class.java)).setup()
        fleetCode.get().findViewById<EditText>(R.id.edtFleetCode)!!.setText("demo")
        shown(fleetCode.get().findViewById<View>(R.id.btnFleetNext)).performClick()
        return Robolectric.buildActivity(SignInActivity::class.java, leave(fleetCode, SignInActivity::class.java)).setup()
    }

    /** The screen [next] that [screen] starts, once it started it; [screen] stops then. */
    private fun leave(screen: ActivityController<out Activity>, next: Class<*>): Intent? =
        nextStarted(screen.get(), next).also { screen.pause().stop() }

    /** Signs in on the [signInScreen] as the driver does; gives the intent of the screen it goes on to. */
    fun signIn(password: String = "secret"): Intent? {
        val screen = signInScreen()
        val signIn = screen.get()
        signIn.findViewById<EditText>(R.id.edtSignInUserName)!!.setText("driver")
        signIn.findViewById<EditText>(R.id.edtSignInPassword)!!.setText(password)
        shown(signIn.findViewById<View>(R.id.btnSignIn)).performClick()
        idleUntil { shadowOf(signIn).peekNextStartedActivity() != null && store.getDriverInfo()?.userId != null }
        return shadowOf(signIn).nextStartedActivity.also { screen.pause().stop() }
    }

    /**
     * Ends the test's app as its location service's end does (`syncRemote`: the socket closes), so that its
     * socket does not go on reconnecting to the stopped stand-in through the tests that follow; then the stand-in.
     */
    fun stop() {
        repository?.syncRemote()
        server.stop()
        System.clearProperty("remoteConfig.host")
    }
}

/** Runs the main looper, its clock moving on, until [done] holds or ten seconds have passed. */
fun idleUntil(done: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return
        Thread.sleep(100)
    }
}

/** The next start of [screen] by [from], waited for as [idleUntil] waits (the other screens it starts meanwhile are passed over); null if none came. */
fun nextStarted(from: android.app.Activity, screen: Class<*>): Intent? {
    var next: Intent? = null
    idleUntil {
        next = next ?: generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
        next != null
    }
    return next
}

/** The place search that [from] started: [query] typed, its one answer picked and handed back to [from]; the search screen is returned. */
fun pickPlace(from: Activity, query: String): com.ralvalix.driver.ui.location.LocationActivity {
    val request = generateSequence { shadowOf(from).nextStartedActivity }.first { it.component?.className == com.ralvalix.driver.ui.location.LocationActivity::class.java.name }
    val search = Robolectric.buildActivity(com.ralvalix.driver.ui.location.LocationActivity::class.java, request).setup().get()
    search.findViewById<EditText>(R.id.edtDes)!!.setText(query)
    val list = search.findViewById<android.widget.ListView>(R.id.lvLocation)!!
    idleUntil { list.adapter.count == 1 }
    list.performItemClick(shown(list.getChildAt(0)), 0, 0)
    idleUntil { search.isFinishing }
    shadowOf(from).receiveResult(request, shadowOf(search).resultCode, shadowOf(search).resultIntent)
    return search
}

/**
 * [view], which the driver is to press, once it shows with its parents and on the screen (scrolled to, as a finger
 * scrolls), not under another view, with a word or a picture on it; the test fails if it doesn't (a finger can't
 * press a control that it can't see).
 */
fun <T : View> shown(view: T?): T {
    // each look draws the screen, as a phone does, so that a scroll under way (a pager's page after its tab) goes on
    fun onScreen() = view?.isShown == true && runCatching { view.rootView.draw(Canvas(Bitmap.createBitmap(view.rootView.width.coerceAtLeast(1),
        view.rootView.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))) }.let { view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true) }
        .let { view.getGlobalVisibleRect(Rect()) }
    fun pressable(): Boolean {
        if (!onScreen()) return false
        val at = Rect().also { view!!.getGlobalVisibleRect(it) }
        val top = topAt(view!!.rootView, at.centerX(), at.centerY())
        return (top === view || (view is ViewGroup && view.isAncestorOf(top))) && hasFace(view)
    }
    idleUntil { pressable() }
    org.junit.Assert.assertTrue("not shown: $view", onScreen())
    org.junit.Assert.assertTrue("no word or picture on: $view", hasFace(view!!))
    org.junit.Assert.assertTrue("under another view: $view", pressable())
    return view
}

private fun ViewGroup.isAncestorOf(child: View?): Boolean =
    generateSequence(child?.parent) { it.parent }.any { it === this }

/** The view drawn on top at the point [x], [y] that takes a touch or draws there, looking into [view]. */
private fun topAt(view: View, x: Int, y: Int): View? {
    val area = Rect()
    if (view.visibility != View.VISIBLE || !view.getGlobalVisibleRect(area) || !area.contains(x, y)) return null
    if (view is ViewGroup) {
        (0 until view.childCount).map { view.getChildAt(it) }.sortedBy { it.z }.asReversed()
            .firstNotNullOfOrNull { topAt(it, x, y) }?.let { return it }
    }
    val drawn = view.background.let { it != null && (it !is ColorDrawable || it.alpha > 0) } || hasFace(view)
    return view.takeIf { it.isClickable || drawn }
}

/** Whether [view] shows a word or a picture, or holds one that shows. */
private fun hasFace(view: View): Boolean = when {
    view.visibility != View.VISIBLE -> false
    view is TextView -> view.text.isNotBlank() || (view.text.isEmpty() && !view.hint.isNullOrBlank())
        || view.compoundDrawables.any { it != null } || (view is CompoundButton && view.buttonDrawable != null)
    view is ImageView -> view.drawable != null
    view is ViewGroup -> (0 until view.childCount).any { hasFace(view.getChildAt(it)) }
    else -> view.javaClass.name.let { !it.startsWith("android.") && !it.startsWith("androidx.") }
}

/** The texts that [view] and the views in it show, in order. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The phone's GPS is on and has last found the driver at [latitude], [longitude]; location and [permissions] are granted. */
fun locate(latitude: Double, longitude: Double, vararg permissions: String) {
    val context = RuntimeEnvironment.getApplication()
    shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, *permissions)
    val manager = shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).also {
        it.latitude = latitude; it.longitude = longitude; it.time = System.currentTimeMillis()
    })
}

/** Answers yes to the question that shows, once it shows (a dialog with no yes, as the loading one, is passed over). */
fun confirm() {
    fun question() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { it.isShowing && it.getButton(AlertDialog.BUTTON_POSITIVE)?.visibility == View.VISIBLE }
    idleUntil { question() != null }
    shown(question()!!.getButton(AlertDialog.BUTTON_POSITIVE)).performClick()
}

/** The face-mask check that [from] started: the camera's photo goes to the server, the check's answer back to [from]. */
fun passFaceMask(from: Activity) {
    val check = generateSequence { shadowOf(from).nextStartedActivityForResult }.first { it.intent.component?.className == FaceMaskActivity::class.java.name }
    val context = RuntimeEnvironment.getApplication()
    shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
    // a phone with a front camera only: the check's selfie needs no other
    ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
    shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
    val faceMask = Robolectric.buildActivity(FaceMaskActivity::class.java, check.intent).setup().get()
    org.junit.Assert.assertEquals(faceMask.getString(R.string.start), faceMask.supportActionBar!!.title.toString())
    shown(faceMask.findViewById<View>(R.id.tv_start)).performClick()
    // the photo that Start asks the camera for (Robolectric's camera takes none)
    (faceMask.viewModel as FaceMaskViewModel).onPictureSaved(File.createTempFile("face", ".jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) })
    idleUntil { faceMask.isFinishing }
    // the check's own messages stay behind on its screen
    ShadowDialog.reset()
    shadowOf(from).receiveResult(check.intent, shadowOf(faceMask).resultCode, shadowOf(faceMask).resultIntent)
}
