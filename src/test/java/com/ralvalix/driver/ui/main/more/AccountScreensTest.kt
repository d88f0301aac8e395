/*
 * Robolectric tests of the More page and the screens under it: profile, plates, documents,
 * ringtone, shifts, help, quests and about. Each test edits a fresh SignedInDriver's server, fleet
 * and driver record. It then either builds MainActivity from the signIn intent and taps the bar's
 * last cell, or builds a settings screen directly. Started screens are taken with nextStarted, or
 * by draining nextStartedActivity, and built in turn, so one flow runs across several activities.
 * Checks cover the views, the server's driver record and the local store, and each reply is waited
 * for with idleUntil before it is asserted.
 */
package com.ralvalix.driver.ui.main.more

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.ralvalix.driver.ui.documents.DocumentsActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.more.about.AboutActivity
import com.ralvalix.driver.ui.main.more.profile.ProfileActivity
import com.ralvalix.driver.ui.main.more.setting.SettingActivity
import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity
import com.ralvalix.driver.ui.main.more.setting.ringtone.RingtoneActivity
import com.ralvalix.driver.ui.main.more.setting.shift.ShiftActivity
import global.taas.wez.driver.R
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowMediaPlayer
import com.ralvalix.driver.ui.events.EventsActivity
import unnamed.AccountFragment
import unnamed.SpaceNavigationView
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.shown
import com.ralvalix.driver.nextStarted
import com.ralvalix.driver.shown
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.texts

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private val app = SignedInDriver()
    private val context get() = app.context
    private val store get() = app.store
    private val server get() = app.server
    private val driver get() = app.driver

    @Before
    fun setUp() {
    }

    @After
    fun tearDown() = app.stop()

    @Test
    fun theMorePageAndTheProfileShowTheDriverTheServerHoldsAndTheAvatarPickedThere() {
        // The More page and the profile must show these values as the server holds them.
        driver.firstName = "Ann"; driver.lastName = "Lee"; driver.email = "ann@demo.test"; driver.phoneNumber = "2025550100"
        val main = Robolectric.buildActivity(MainActivity::class.java, app.signIn()).setup().get()
        val bar = main.findViewById<SpaceNavigationView>(R.id.customBottomBar)!!
        idleUntil { bar.centreButton != null }
        // the fourth tab, right of the centre button: the More page
        shown(bar.getChildAt(4)).performClick()
        val more = main.supportFragmentManager.fragments.first { it is AccountFragment }.requireView()
        assertEquals("Ann Lee", more.findViewById<TextView>(R.id.tvDriverName)!!.text.toString())
        shown(more.findViewById<View>(R.id.ctlProfile)).performClick()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, nextStarted(main, ProfileActivity::class.java)).setup().get()
        // Name, phone and email, in that order, read from the profile's three text views.
        assertEquals(listOf("Ann Lee", "2025550100", "ann@demo.test"), listOf(R.id.tvProfileName, R.id.tvProfilePhone, R.id.tvProfileEmail)
            .map { profile.findViewById<TextView>(it)!!.text.toString() })

        // a new avatar picked there goes to the server and shows on the More page
        shown(profile.findViewById<View>(R.id.ivAvatar)).performClick()
        // The avatar tap must start a content picker for a result; its intent is replayed below
        // with the picked image.
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val image = Uri.parse("content://images/avatar.png")
        // A 3 by 2 bitmap filled red and encoded as PNG. The width of 3 and the red first pixel
        // identify it on the More page later.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888)
            .apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Makes the content resolver return these PNG bytes for the picked URI.
        shadowOf(context.contentResolver).registerInputStream(image, ByteArrayInputStream(png))
        // Hands the profile the picker's result as if the user had chosen the image.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))
        val avatar = { (more.findViewById<ImageView>(R.id.imgAvatar)!!.drawable as? BitmapDrawable)?.bitmap }
        idleUntil { avatar()?.width == 3 }
        assertEquals(Color.RED, avatar()?.getPixel(0, 0))
        // The server received exactly the PNG bytes.
        assertTrue(png.contentEquals(driver.avatarImage))
        // The stored avatar value begins with the avatar value the server holds.
        assertTrue(store.getDriverAvatar()!!.startsWith(driver.avatar!!))

        // log out ends the session and goes back to the launcher
        shown(profile.findViewById<View>(R.id.btnLogout)).performClick()
        // Logout starts the launcher and finishes the profile screen.
        assertNotNull(nextStarted(profile, LauncherActivity::class.java))
        assertTrue(profile.isFinishing)
    }

    @Test
    fun goingAvailableAsksForAPlateAndChoosingOneSavesItAndLetsTheDriverGoAvailable() {
        // The driver has two vehicles on the server, and none is chosen yet.
        server.addVehicle("driver", "v1", "51A-12345", "Sedan")
        server.addVehicle("driver", "v2", "51B-67890", "Van")
        val main = Robolectric.buildActivity(MainActivity::class.java, app.signIn()).setup().get()
        val bar = main.findViewById<SpaceNavigationView>(R.id.customBottomBar)!!
        idleUntil { bar.centreButton != null }
        shown(bar.centreButton).performClick()
        // Reads the snackbar text from the window, or null until a snackbar is shown.
        val message = { main.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() }
        idleUntil { message() != null }
        assertEquals(context.getString(R.string.license_plate_required), message())
        // Status stays 0: the driver is not made available without a plate.
        assertEquals(0, driver.status)

        // the settings' plate row opens the plates; the one chosen shows on the settings
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        shown(settings.findViewById<View>(R.id.llSettingPlate)).performClick()
        val activity = Robolectric.buildActivity(LicensePlateActivity::class.java, nextStarted(settings, LicensePlateActivity::class.java)).setup().get()
        val plates = activity.findViewById<RadioGroup>(R.id.rgPlates)!!
        idleUntil { plates.childCount == 2 }
        // The second radio button, plate v2.
        shown(plates.getChildAt(1)).performClick()
        idleUntil { activity.isFinishing }
        assertEquals("v2", driver.vehicleId)
        // The plate screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // A newly built settings screen shows v2's plate, so the choice was saved and not just
        // held by the first screen.
        assertEquals("51B-67890", Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            .findViewById<TextView>(R.id.tvSettingPlate)!!.text.toString())
        // The same bar, from before the plate was chosen, now makes the driver available.
        shown(bar.centreButton).performClick()
        idleUntil { driver.status == 1 }
        assertEquals(1, driver.status)
    }

    @Test
    fun theMorePageOpensTheDocumentsOfAnActiveDriverAndOffersEmergencyContactsOnceTheDriverIsAvailable() {
        val signedIn = app.signIn()!!
        // Waits for the bar, taps its last cell and returns the account fragment's view.
        fun morePage(main: MainActivity): View {
            val bar = main.findViewById<SpaceNavigationView>(R.id.customBottomBar)!!
            idleUntil { bar.centreButton != null }
            shown(bar.getChildAt(4)).performClick()
            return main.supportFragmentManager.fragments.first { it is AccountFragment }.requireView()
        }
        val main = Robolectric.buildActivity(MainActivity::class.java, signedIn).setup().get()
        var more = morePage(main)
        // Before the driver goes available, the emergency contacts entry is hidden.
        assertEquals(View.GONE, more.findViewById<View>(R.id.tvEmergency)!!.visibility)
        shown(more.findViewById<View>(R.id.tvDocument)).performClick()
        // Drains the application's started activities, rather than the home screen's, and requires
        // the documents screen among them.
        val opened = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
        assertTrue(opened.any { it.component?.className == DocumentsActivity::class.java.name })

        shown(main.findViewById<SpaceNavigationView>(R.id.customBottomBar)!!.centreButton).performClick()
        // Waits until both the server and the home screen's view model have the driver available.
        idleUntil { driver.status == 1 && main.viewModel!!.getBookStatus() == 1 }
        // the home screen shown again: the available driver's More page lists the emergency contacts
        more = morePage(Robolectric.buildActivity(MainActivity::class.java, signedIn).setup().get())
        assertEquals(View.VISIBLE, more.findViewById<View>(R.id.tvEmergency)!!.visibility)
    }

    @Test
    fun aPlateTheServerRefusesIsNotStored() {
        server.addVehicle("driver", "v1", "51A-12345", "Sedan")
        app.signIn()
        val activity = Robolectric.buildActivity(LicensePlateActivity::class.java).setup().get()
        val plates = activity.findViewById<RadioGroup>(R.id.rgPlates)!!
        idleUntil { plates.childCount == 1 }
        // Clearing the server's vehicle list after the plates have loaded makes the server refuse
        // the one picked.
        driver.vehicles.clear()
        shown(plates.getChildAt(0)).performClick()
        val refused = activity.getString(R.string.error_server_unavailable)
        idleUntil { refused in texts(activity.window.decorView) }
        assertTrue(refused in texts(activity.window.decorView))
        assertFalse(activity.isFinishing)
        assertNull(driver.vehicleId)
        // Neither the server nor the store keeps the refused plate, and the screen stays open.
        assertFalse(store.isVehicleSelected())
    }

    @Test
    fun theChosenRingtoneIsSavedForTheOfferAlert() {
        // Gives every data source the MediaPlayer shadow sees a default media info, so any player
        // the screen sets up can play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val activity = Robolectric.buildActivity(RingtoneActivity::class.java).setup().get()
        // Sound 1 is checked when nothing has been saved yet.
        assertTrue(activity.findViewById<RadioButton>(R.id.rbSound1)!!.isChecked)
        shown(activity.findViewById<RadioButton>(R.id.rbSound3)).performClick()
        // The save action is in the toolbar.
        shown(activity.toolbar!!.findViewById<View>(R.id.actionSave)).performClick()
        assertEquals(3, store.getRingtone())
        // The result intent's "ringtone" extra must be 3; the default of 0 would mean the extra is
        // missing.
        assertEquals(3, shadowOf(activity).resultIntent.getIntExtra("ringtone", 0))
    }

    @Test
    fun theShiftsHoursAreThereWhenItsScreenOpensAgain() {
        // After the name: a label and a field per weekday, Monday first.
        fun monday(shift: Activity) = shift.findViewById<LinearLayout>(R.id.llShiftDays)!!.getChildAt(2) as EditText
        val activity = Robolectric.buildActivity(ShiftActivity::class.java).setup().get()
        monday(activity).setText("08:00-17:00")
        shown(activity.findViewById<View>(R.id.btnShiftSave)).performClick()
        assertTrue(activity.isFinishing)
        // A second ShiftActivity reads the saved hours back into Monday's field.
        assertEquals("08:00-17:00", monday(Robolectric.buildActivity(ShiftActivity::class.java).setup().get()).text.toString())
    }

    @Test
    fun theMorePageOpensTheFleetsHelpCentreAndItsQuests() {
        app.fleet.website = "https://help.demo.test"
        // The events setting turns quests on for drivers and gives their page's URL.
        app.fleet.eventSetting = mapOf("availableOnDrv" to true, "urlOfDrv" to "https://quests.demo.test")
        val main = Robolectric.buildActivity(MainActivity::class.java, app.signIn()).setup().get()
        val bar = main.findViewById<SpaceNavigationView>(R.id.customBottomBar)!!
        idleUntil { bar.centreButton != null }
        // the bar's last tab, after the centre button: the More page
        shown(bar.getChildAt(4)).performClick()
        val page = main.supportFragmentManager.fragments.first { it is AccountFragment }.requireView()
        shown(page.findViewById<View>(R.id.tvSupport)).performClick()
        // Takes the first started chooser intent and skips any others; the wrapped intent is in
        // EXTRA_INTENT.
        val help = generateSequence { shadowOf(main).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        // The help link is the fleet's website with the driver's user id and the fleet code as
        // query parameters.
        assertEquals("https://help.demo.test?userId=${driver.userId}&fleetId=demo",
            help.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)
        val quests = page.findViewById<View>(R.id.tvQuests)!!
        shown(quests).performClick()
        // the quests screen shows the fleet's drivers' page
        val events = Robolectric.buildActivity(EventsActivity::class.java, nextStarted(main, EventsActivity::class.java)).setup().get()
        // The web view loads the quests URL with userType=driver and the driver's user id.
        assertEquals("https://quests.demo.test?userType=driver&userId=${driver.userId}",
            shadowOf(events.findViewById<WebView>(R.id.wvEvents)!!).lastLoadedUrl)
    }

    @Test
    fun aboutShowsTheVersionAndTheFleetsOwnContact() {
        app.signIn()
        var activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // The version text is filled after setup returns, so the test waits for it.
        idleUntil { activity.findViewById<TextView>(R.id.tvVersion)!!.text.isNotEmpty() }
        assertTrue(activity.findViewById<TextView>(R.id.tvVersion)!!.text.contains("4.6.5500"))
        // Re-adding the fleet sets customized about content with an email and a site.
        server.addFleet("demo", "Demo Fleet").aboutDriver = mapOf("contentFrom" to "customized",
            "email" to "help@demo.test", "site" to "https://demo.test")
        // A new AboutActivity is built after the change, and its contact text must include the
        // fleet's email.
        activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        idleUntil { activity.findViewById<TextView>(R.id.tvIfYou)!!.text.contains("help@demo.test") }
        assertTrue(activity.findViewById<TextView>(R.id.tvIfYou)!!.text.contains("help@demo.test"))
    }
}
