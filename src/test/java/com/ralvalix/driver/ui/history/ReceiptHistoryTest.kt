/*
 * Seeds the server with three completed bookings, two deliveries and one transport ride on three
 * different days, turns on the fleet's settlement and its 24-hour clock, and signs in. The intent
 * returned by signIn is kept to start the home screen later. Most tests open a screen through its
 * createIntent, wait with idleUntil for server replies to fill the views, and read started intents
 * off the shadow to check navigation. They cover the delivery history and its order, time
 * formatting, which fragment a receipt uses for each service, the mail dialog's address check, the
 * sums in the booking and settlement reports, and the home screen's Reports page down to a ride's
 * fee sheet.
 */
package com.ralvalix.driver.ui.history

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.reports.home.earningdetail.EarningActivity
import com.ralvalix.driver.ui.main.reports.report_booking_detail.ReportBookingDetailActivity
import com.ralvalix.driver.ui.main.reports.settlement.ReportSettlementActivity
import com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail.ReportFareDetailActivity
import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import global.taas.wez.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import java.time.Duration
import java.time.LocalDate
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.BookingFare
import unnamed.CurrencyFormatter
import unnamed.DeliveryDetailFragment
import unnamed.OrderDetailFragment
import unnamed.ReceiptDetailFragment
import unnamed.ReportFilter
import unnamed.ReportFragment
import unnamed.SpaceNavigationView
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.nextStarted
import com.ralvalix.driver.shown
import com.ralvalix.driver.texts
import com.ralvalix.driver.ui.referral.report.ReferralReportActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout

@RunWith(RobolectricTestRunner::class)
class ReceiptHistoryTest {
    private val app = SignedInDriver()
    private val context get() = app.context
    private val server get() = app.server
    /**
     * Holds the intent from signIn, used to build MainActivity in the Reports page test.
     */
    private var home: Intent? = null

    @Before
    fun setUp() {
        // The amounts, 12.5 and 7.0 for the deliveries and 20.0 for the ride, are what the report
        // totals below add up.
        server.completeBooking("driver", "D1", "delivery", 12.5, "2026-12-01T10:00:00.000Z")
        server.completeBooking("driver", "D2", "delivery", 7.0, "2026-12-03T10:00:00.000Z")
        server.completeBooking("driver", "T1", "transport", 20.0, "2026-12-02T10:00:00.000Z")
        // the fleet settles its drivers' earnings
        app.fleet.driverSettlement = true
        // and shows times on the 24-hour clock
        app.fleet.format24Hour = true
        // from the launcher through the fleet code and sign-in screens
        home = app.signIn()
    }

    @After
    fun tearDown() = app.stop()

    /**
     * Builds a BookingFare locally with no server call; service defaults to empty for receipts
     * that are not food orders.
     */
    private fun receipt(bookId: String, type: String, service: String = "") = BookingFare().apply {
        this.bookId = bookId; typeBooking = type; carTypeService = service; completedTime = "2026-12-03T10:00:00.000Z"
    }

    private fun open(fare: BookingFare): ReceiptDetailActivity =
        Robolectric.buildActivity(ReceiptDetailActivity::class.java, ReceiptDetailActivity.createIntent(context, fare))
            .setup().get()

    @Test
    fun theHistoryListsTheDriversDeliveriesNewestFirstAndOpensOne() {
        val activity: Activity = Robolectric.buildActivity(HistoryActivity::class.java,
            HistoryActivity.createIntent(context)).setup().get()
        val list = { activity.findViewById<RecyclerView>(R.id.lvReceipt) }
        // Waits both for at least two items and for row 0 to be bound, since
        // findViewHolderForAdapterPosition returns null until that row has a view holder.
        idleUntil { (list()?.adapter?.itemCount ?: 0) >= 2 && list()!!.findViewHolderForAdapterPosition(0) != null }
        // Exactly two rows: the transport booking T1 is not in this list.
        assertEquals(2, list()!!.adapter!!.itemCount)
        shown(list()!!.findViewHolderForAdapterPosition(0)!!.itemView).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ReceiptDetailActivity::class.java.name, started.component!!.className)
        // D2 was completed after D1, so finding it at position 0 shows the newest comes first.
        assertEquals("D2", (started.getSerializableExtra("ReceiptIntent") as BookingFare).bookId)
    }

    @Test
    fun theHistoryShowsACompletedTimeOnTheFleets24HourClock() {
        // the newest delivery ended at 15:00 in its destination's zone
        server.completeBooking("driver", "D3", "delivery", 5.0, "2026-12-04T15:00:00.000Z")["timeZoneDestination"] = "UTC"
        val activity: Activity = Robolectric.buildActivity(HistoryActivity::class.java,
            HistoryActivity.createIntent(context)).setup().get()
        val row = { activity.findViewById<RecyclerView>(R.id.lvReceipt)?.findViewHolderForAdapterPosition(0)?.itemView }
        // D3 is now the newest delivery, so its row comes first.
        idleUntil { row()?.findViewById<TextView>(R.id.tvOrderId)?.text?.toString() == "#D3" }
        // The 15:00 UTC completion is shown as "15:00" with no AM or PM, because the fleet's
        // 24-hour clock is on.
        assertEquals("Dec 4, 2026 15:00", row()!!.findViewById<TextView>(R.id.tvTime)!!.text.toString())
    }

    @Test
    fun aReceiptOpensTheScreenOfItsService() {
        // Reads the fragment placed in the receipt screen's content frame.
        val frame = { a: Activity -> (a as ReceiptDetailActivity).supportFragmentManager.findFragmentById(R.id.contentFrame) }
        // A transport receipt gets ReceiptDetailFragment.
        assertTrue(frame(open(receipt("T1", "transport"))) is ReceiptDetailFragment)
        assertTrue(frame(open(receipt("D1", "delivery"))) is DeliveryDetailFragment)
        // The same delivery type with the "food" service gets OrderDetailFragment instead of
        // DeliveryDetailFragment.
        assertTrue(frame(open(receipt("D2", "delivery", "food"))) is OrderDetailFragment)
    }

    @Test
    fun aReceiptIsMailedToAWellFormedAddressOnly() {
        val activity = open(receipt("T1", "transport"))
        // the mail action in the toolbar
        idleUntil { activity.findViewById<View>(R.id.actionMail) != null }
        shown(activity.findViewById<View>(R.id.actionMail)).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val mail = dialog.findViewById<EditText>(R.id.edtMail)!!
        val send = dialog.findViewById<Button>(R.id.btnSend)!!
        // The send button stays disabled for an empty address, one with no domain, and one
        // containing a space.
        for (bad in listOf("", "driver@", "dri ver@example.com")) {
            mail.setText(bad)
            assertTrue(!send.isEnabled)
        }
        mail.setText("driver@example.com")
        shown(send).performClick()
        idleUntil { server.sentReceipts().isNotEmpty() }
        // single() also fails if more than one mail request reached the server.
        assertEquals("driver@example.com T1", server.sentReceipts().single().let { "${it["email"]} ${it["bookId"]}" })
    }

    @Test
    fun theBookingReportOfADateRangeAddsUpTheDriversBookings() {
        val form = Robolectric.buildActivity(ReportBookingDetailActivity::class.java,
            ReportBookingDetailActivity.createIntent(context, "USD")).setup().get()
        // each field under its label: payment type, from, to
        val fields = texts(form.findViewById<View>(R.id.tvPaymentType)!!.parent as View)
        // Positions 0, 1, 2 and 4 of the texts under the form; the text at position 3 is not
        // checked.
        assertEquals(listOf("Payment type", "All", "From", "To"), listOf(0, 1, 2, 4).map { fields[it] })
        // the payment types' list scrolls above its Cancel, which closes it
        shown(form.findViewById<View>(R.id.tvPaymentType)).performClick()
        val types = ShadowDialog.getLatestDialog()
        shown(types.findViewById<View>(R.id.btnCancel)).performClick()
        // Cancel dismisses the payment types' dialog.
        assertTrue(!types.isShowing)
        shown(form.findViewById<View>(R.id.btnView)).performClick()
        // The View button passes the form's filter as the ReportFilter extra; the test then
        // narrows its range to the first two seeded days.
        val filter = shadowOf(form).nextStartedActivity.getSerializableExtra("ReportFilter") as ReportFilter
        filter.startDate = "2026-12-01 00:00:00"; filter.endDate = "2026-12-02 23:59:59"
        // On a phone the options menu (its mail item) is made on the first frame, long before the
        // first page's reply; here the looper's clock stands still while the reply comes, so the
        // stand-in is held until the frames have run.
        val report = synchronized(server) {
            Robolectric.buildActivity(ReportFareDetailActivity::class.java, ReportFareDetailActivity.createIntent(context, filter))
                .setup().get().also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        }
        val total = { id: Int -> report.findViewById<TextView>(id)!!.text.toString() }
        // Only D1 and T1 fall inside the range, so the count to wait for is 2.
        idleUntil { total(R.id.tvTotalNumber) == "2" }
        assertEquals("2", total(R.id.tvTotalNumber))
        // 12.5 for D1 plus 20.0 for T1 gives 32.50, while D2 comes after endDate; the actual text
        // is passed as the failure message.
        assertTrue(total(R.id.tvTotalFare), total(R.id.tvTotalFare).contains("32.50"))
    }

    /**
     * Formats expected amounts with the app's own formatter, so they match the app's output in any
     * locale.
     */
    private fun usd(amount: Double) = CurrencyFormatter.format("USD", amount)

    @Test
    fun theSettlementReportShowsWhatWasEarnedSinceTheLastSettlement() {
        // The cutoff at the end of the first day settles D1; D2 and T1 come later, giving 7.0 +
        // 20.0 = 27.0 over 2 bookings.
        server.settle("driver", "2026-12-01 23:59:59")
        val activity = Robolectric.buildActivity(ReportSettlementActivity::class.java,
            ReportSettlementActivity.createIntent(context, "USD")).setup().get()
        val due = { activity.findViewById<TextView>(R.id.tvSettlementTotal)!!.text.toString() }
        idleUntil { due().isNotEmpty() }
        assertEquals("${usd(27.0)} (2 bookings)", due())
        val history = activity.findViewById<ListView>(R.id.lvSettlements)!!.adapter
        assertEquals(1, history.count)
        // The one past settlement covers D1 alone: 1 booking for 12.5.
        assertTrue(history.getItem(0).toString().endsWith("1 bookings · ${usd(12.5)}"))
    }

    @Test
    fun theReportsPageShowsTheTotalOfThisWeeksCompletedBookingsItsEntriesAndTheTransportReceipts() {
        val today = LocalDate.now()
        // W1 at 8.0 and W2 at 4.5 complete today, giving the week's total of 12.5; the ride's tax
        // and tip are switched on for the receipt checked at the end.
        server.completeBooking("driver", "W1", "transport", 8.0, "${today}T10:00:00.000Z")
            .putAll(mapOf("taxActive" to true, "tax" to 0.8, "tipActive" to true, "tip" to 1.0))
        server.completeBooking("driver", "W2", "delivery", 4.5, "${today}T11:00:00.000Z")
        val main = Robolectric.buildActivity(MainActivity::class.java, home).setup().get()
        val bar = main.findViewById<SpaceNavigationView>(R.id.customBottomBar)!!
        // The bar's centre button is only present once the bar is laid out, and the tab index
        // below depends on it.
        idleUntil { bar.centreButton != null }
        // the bar's tabs sit two on each side of the centre button: the third tab is the Reports page
        shown(bar.getChildAt(3)).performClick()
        // Takes the first fragment that is a ReportFragment; requireView throws if its view has
        // not been created.
        val page = main.supportFragmentManager.fragments.first { it is ReportFragment }.requireView()
        val total = { page.findViewById<TextView>(R.id.tvTotal)!!.text.toString() }
        idleUntil { total() == usd(12.5) }
        assertEquals(usd(12.5), total())
        // the total opens the week's earnings
        shown(page.findViewById<View>(R.id.tvTotal)).performClick()
        val earnings = Robolectric.buildActivity(EarningActivity::class.java, nextStarted(main, EarningActivity::class.java)).setup().get()
        assertEquals(usd(12.5), earnings.findViewById<TextView>(R.id.tvEarningTotal)!!.text.toString())
        // so does the chevron beside it
        shown(page.findViewById<View>(R.id.imgNext)).performClick()
        assertTrue(nextStarted(main, EarningActivity::class.java) != null)
        // the entries with their names; the fleet settles its drivers' earnings, so its settlement entry shows
        val entries = listOf(R.id.tvReceipt, R.id.tvBookingDetail, R.id.tvSettlement, R.id.tvReferral).map { page.findViewById<TextView>(it)!! }
        assertEquals(listOf(R.string.receipts, R.string.booking_report, R.string.settlement, R.string.referral_report_title).map { main.getString(it) },
            entries.map { it.text.toString() })
        // The settlement entry is visible because setUp set driverSettlement.
        assertEquals(View.VISIBLE, entries[2].visibility)
        // a fleet without the share switch lists the booking detail too
        assertEquals(View.VISIBLE, entries[1].visibility)
        // the booking report, settlement and referral report entries open their screens
        listOf(ReportBookingDetailActivity::class.java, ReportSettlementActivity::class.java, ReferralReportActivity::class.java)
            .forEachIndexed { i, screen -> shown(entries[i + 1]).performClick(); assertTrue(nextStarted(main, screen) != null) }

        // the receipts entry opens the history, whose transport tab lists the driver's rides
        shown(entries[0]).performClick()
        val history = Robolectric.buildActivity(HistoryActivity::class.java, nextStarted(main, HistoryActivity::class.java)).setup().get()
        // titled as the entry that opened it
        assertEquals(entries[0].text.toString(), history.supportActionBar!!.title.toString())
        val tabs = history.findViewById<TabLayout>(R.id.tabHistory)!!
        val tab = { i: Int -> shown(tabs.getTabAt(i)!!.view).performClick() }
        // Goes through tab 1 to tab 2, the transport tab, whose rides are W1 and T1.
        tab(1); tab(2)
        idleUntil { "#W1" in texts(history.window.decorView) }
        assertTrue(texts(history.window.decorView).containsAll(listOf("#W1", "#T1")))
        // the tabs' pages are kept: by the intercity tab back to the deliveries, listed at once, not asked for again
        tab(1); tab(0)
        assertTrue(texts(history.window.decorView).containsAll(listOf("#W2", "#D2")))
        tab(1); tab(2)
        // a ride's receipt shows its amounts with their labels
        val ride = ArrayList<View>().also { history.window.decorView.findViewsWithText(it, "#W1", View.FIND_VIEWS_WITH_TEXT) }.single()
        // Walks up the row's parents to the ListView that holds it.
        val rides = generateSequence(ride.parent) { it.parent }.filterIsInstance<ListView>().first()
        // The position comes from the row view itself, so the click reaches W1 wherever it is
        // listed.
        rides.performItemClick(shown(ride), rides.getPositionForView(ride), 0)
        val receipt = Robolectric.buildActivity(ReceiptDetailActivity::class.java, nextStarted(history, ReceiptDetailActivity::class.java)).setup().get()
        val labels = listOf(R.id.tvTitleTax, R.id.tvTitleTip).map { receipt.findViewById<TextView>(it)!! }
        // W1 has tax and tip active, so both labels are shown.
        assertTrue(labels.all { it.isShown })
        assertEquals(listOf(R.string.tax, R.string.payment_tip).map { main.getString(it) }, labels.map { it.text.toString() })
        // and its total, subtotal and the fee sheet's basic fare too
        assertTrue(texts(receipt.window.decorView).containsAll(listOf(R.string.payment_total, R.string.subtotal, R.string.basic_fare).map { main.getString(it) }))
        // the subtotal's control opens the fee sheet
        shown(receipt.findViewById<View>(R.id.imvSubTotal)).performClick()
        val sheet = BottomSheetBehavior.from(receipt.findViewById<View>(R.id.cdlTotalFee)!!)
        // The sheet moves to its expanded state after the press, not at once, so the test waits
        // for that state.
        idleUntil { sheet.state == BottomSheetBehavior.STATE_EXPANDED }
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
    }
}
