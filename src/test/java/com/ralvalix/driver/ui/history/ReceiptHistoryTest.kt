package com.ralvalix.driver.ui.history

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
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
import unnamed.BookingFare
import unnamed.ContactInfo
import unnamed.DriverProfile
import unnamed.PhoneFormat
import unnamed.DeliveryDetailFragment
import unnamed.OrderDetailFragment
import unnamed.ReceiptDetailFragment
import unnamed.ServerRemoteConfig
import unnamed.SqlPersistentStore

@RunWith(RobolectricTestRunner::class)
class ReceiptHistoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start()
        server.addFleet("demo", "Demo Fleet")
        val driver = server.addDriver("demo", "driver", "secret")
        val store = SqlPersistentStore(context)
        store.saveServerSettings(ServerRemoteConfig(dispatch = server.httpUrl(), report = server.httpUrl()))
        store.setFleetCode("demo")
        store.saveDriverInfo(ContactInfo().apply { userId = driver.userId; fleetId = "demo"; phoneFormat = PhoneFormat(); driverInfo = DriverProfile() })
        server.completeBooking("driver", "D1", "delivery", 12.5, "2026-12-01T10:00:00.000Z")
        server.completeBooking("driver", "D2", "delivery", 7.0, "2026-12-03T10:00:00.000Z")
        server.completeBooking("driver", "T1", "transport", 20.0, "2026-12-02T10:00:00.000Z")
    }

    @After
    fun tearDown() = server.stop()

    private fun settle(until: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(100)
        }
    }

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
        settle { (list()?.adapter?.itemCount ?: 0) >= 2 }
        assertEquals(2, list()!!.adapter!!.itemCount)
        list()!!.measure(1080, 1920); list()!!.layout(0, 0, 1080, 1920)
        list()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ReceiptDetailActivity::class.java.name, started.component!!.className)
        assertEquals("D2", (started.getSerializableExtra("ReceiptIntent") as BookingFare).bookId)
    }

    @Test
    fun aReceiptOpensTheScreenOfItsService() {
        val frame = { a: Activity -> (a as ReceiptDetailActivity).supportFragmentManager.findFragmentById(R.id.contentFrame) }
        assertTrue(frame(open(receipt("T1", "transport"))) is ReceiptDetailFragment)
        assertTrue(frame(open(receipt("D1", "delivery"))) is DeliveryDetailFragment)
        assertTrue(frame(open(receipt("D2", "delivery", "food"))) is OrderDetailFragment)
    }
}
