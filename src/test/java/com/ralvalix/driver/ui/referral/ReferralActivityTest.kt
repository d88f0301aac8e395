/*
 * Tests the referral screens, with a second fleet driver seeded before each test. The main
 * referral screen shows the driver's code and a QR image. An edited code must be non-empty and not
 * taken, and is then saved to the driver, the store and the share text. The history lists only
 * this driver's referred users. The report detail sums only the chosen currency's earnings inside
 * its range, and the main reports page hides entries that the fleet's settings turn off.
 */
package com.ralvalix.driver.ui.referral

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.referral.history.ReferralHistoryActivity
import com.ralvalix.driver.ui.referral.report.ReferralReportActivity
import com.ralvalix.driver.ui.referral.report_detail.ReferralReportDetailActivity
import global.taas.wez.driver.R
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.ReportFragment
import unnamed.SpaceNavigationView
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.shown
import com.ralvalix.driver.texts

@RunWith(RobolectricTestRunner::class)
class ReferralActivityTest {
    private val app = SignedInDriver()
    private val context get() = app.context
    private val store get() = app.store
    private val server get() = app.server
    private val driver get() = app.driver

    @Before
    fun setUp() {
        // another driver of the fleet, whose code is "OTHER"
        server.addDriver("demo", "other", "secret")
    }

    @After
    fun tearDown() = app.stop()

    private fun <T : Activity> start(intent: Intent, type: Class<T>): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Formats a moment daysAgo days before now; for example, 3 gives 259,200,000 ms earlier. The
     * Long literal keeps the product from overflowing Int.
     */
    private fun time(daysAgo: Int) =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(System.currentTimeMillis() - daysAgo * 86_400_000L))

    @Test
    fun showsTheDriversCodeAsQrCodeAndOpensTheHistory() {
        app.signIn()
        val activity = start(Intent(context, ReferralActivity::class.java), ReferralActivity::class.java)
        // The test expects the signed-in account's code, in upper case.
        assertEquals("DRIVER", activity.findViewById<EditText>(R.id.edtReferralCode)!!.text.toString())
        assertNotNull(activity.findViewById<ImageView>(R.id.imvQRCode)!!.drawable)
        shown(activity.toolbar!!.findViewById<View>(R.id.actionHistory)).performClick()
        assertEquals(ReferralHistoryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun anEditedCodeMustBeFreeAndNotEmptyThenItIsSavedAndShared() {
        app.signIn()
        val activity = start(Intent(context, ReferralActivity::class.java), ReferralActivity::class.java)
        val code = activity.findViewById<EditText>(R.id.edtReferralCode)!!
        val save = activity.findViewById<TextView>(R.id.tvSave)!!
        shown(activity.findViewById<TextView>(R.id.tvShare)).performClick()
        // Confirming the share dialog unlocks the code field for editing.
        shown((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(code.isEnabled)
        code.setText("")
        assertFalse(save.isEnabled)
        // Typed in lower case, yet the test expects it to be refused as another driver's code.
        code.setText("other")
        shown(save).performClick()
        // another driver's code is refused: the screen says so
        val taken = context.getString(R.string.this_referral_code_taken)
        idleUntil { taken in texts(activity.window.decorView) }
        assertTrue(taken in texts(activity.window.decorView))
        code.setText("MYCODE")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // a second tap within 0.5 s is ignored
        shown(save).performClick()
        // The field locks again once the save succeeds.
        idleUntil { !code.isEnabled }
        assertEquals("MYCODE", code.text.toString())
        assertEquals("MYCODE", driver.referralCode)
        assertEquals("MYCODE", store.getReferralInfo()!!.code)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        shown(activity.findViewById<TextView>(R.id.tvShare)).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // The share starts a chooser whose EXTRA_INTENT wraps the actual send intent, and that
        // intent carries the message.
        val text = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            .getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Sign up with my code MYCODE") && text.endsWith("https://refer.example/refer?appId=acmeridep&code=MYCODE"))
    }

    @Test
    fun theHistoryListsTheReferredUsers() {
        // Ann's user is older than Bo's, and the test expects the list in that order. Cy belongs
        // to the other driver and must not appear.
        server.addReferredUser("driver", "Ann Lee", "+1 555 0100", time(3))
        server.addReferredUser("driver", "Bo Chan", "+1 555 0101", time(1))
        server.addReferredUser("other", "Cy Dee", "+1 555 0102", time(1))
        app.signIn()
        val activity = start(Intent(context, ReferralHistoryActivity::class.java), ReferralHistoryActivity::class.java)
        val list = activity.findViewById<ListView>(R.id.lvReferralHistory)!!
        idleUntil { list.adapter.count > 0 }
        assertEquals(listOf("Ann Lee", "Bo Chan"), (0 until list.adapter.count).map {
            (list.adapter.getItem(it) as unnamed.ReferralHistoryResponse.ReferredUser).fullName
        })
    }

    @Test
    fun theReportSumsTheEarningsOfTheRangeAndCurrencyAndListsThem() {
        // For USD, b1 2.5 plus b2 4.0 gives 6.50. b3 is two days old and falls outside the
        // report's default range, and b4 is in EUR, so two rows remain.
        val ann = server.addReferredUser("driver", "Ann Lee", "+1 555 0100", time(30))
        server.addReferralEarning(ann, "b1", time(0), 2.5, "USD")
        server.addReferralEarning(ann, "b2", time(0), 4.0, "USD")
        server.addReferralEarning(ann, "b3", time(2), 9.0, "USD")
        server.addReferralEarning(ann, "b4", time(0), 7.0, "EUR")
        app.signIn()
        val report = start(ReferralReportActivity.createIntent(context, "USD"), ReferralReportActivity::class.java)
        shown(report.findViewById<TextView>(R.id.btnView)).performClick()
        val detail = start(shadowOf(report).nextStartedActivity, ReferralReportDetailActivity::class.java)
        val total = detail.findViewById<TextView>(R.id.tvReferralTotal)!!
        idleUntil { total.text.isNotEmpty() }
        assertTrue(total.text.toString(), total.text.contains("6.50"))
        assertEquals(2, detail.findViewById<ListView>(R.id.lvReferralReport)!!.adapter.count)
    }

    @Test
    fun theReportsPageHidesTheEntriesThatTheFleetsSettingsTurnOff() {
        // An expired subscription plus the share switch; the page must hide the referral entry and
        // the entries named below.
        app.fleet.subscriptionExpiry = "2020-01-01T00:00:00.000Z"
        app.fleet.generalSetting = mapOf("shareEnabled" to true)
        val main = Robolectric.buildActivity(MainActivity::class.java, app.signIn()).setup().get()
        val bar = main.findViewById<SpaceNavigationView>(R.id.customBottomBar)!!
        // The centre button existing shows that the bar has been built.
        idleUntil { bar.centreButton != null }
        // Child 3 of the bar opens the reports page.
        shown(bar.getChildAt(3)).performClick()
        val page = main.supportFragmentManager.fragments.first { it is ReportFragment }.requireView()
        assertEquals(View.GONE, page.findViewById<View>(R.id.tvReferral)!!.visibility)
        // the fleet's share switch leaves out the receipts and the booking detail
        assertEquals(View.GONE, page.findViewById<View>(R.id.tvReceipt)!!.visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.tvBookingDetail)!!.visibility)
    }
}
