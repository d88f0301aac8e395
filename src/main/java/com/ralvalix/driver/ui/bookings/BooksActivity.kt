package com.ralvalix.driver.ui.bookings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.ralvalix.driver.AppActivity2
import global.taas.wez.driver.R
import unnamed.BookListFragment
import unnamed.BookUpdateEvent
import unnamed.Booking
import unnamed.BooksViewModel
import unnamed.DeliveryCompletedFragment
import unnamed.PaymentCompletedDoneFragment
import unnamed.BookDetailFragment
import unnamed.PaymentFragment

/**
 * The in-trip screen: the driver's current bookings (one page each) from arrival to payment and
 * completion. It is opened for a booking ("bookId", or a trip id for an intercity trip), optionally
 * with the update that opened it ("event") and a delivery recipient's order ("orderId").
 */
class BooksActivity : AppActivity2<BooksViewModel>() {

    override val viewModelClass: Class<BooksViewModel> = BooksViewModel::class.java
    override val layoutId: Int = R.layout.books_act

    override fun onResume() {
        super.onResume()
        // The update that opened the screen was posted before the screen was there: the booking
        // pages, which subscribe to it, get it once they are shown.
        val event = intent?.getSerializableExtra("event") as? BookUpdateEvent ?: return
        intent.removeExtra("event")
        bus.post(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val id = intent.getStringExtra("bookId")
        // A trip's id (the current intercity trip's), or one of its bookings', opens the pages of the trip's bookings.
        if (savedInstanceState == null && isOfTrip(id)) showTrip()
        else if (savedInstanceState == null) showBook(id)
    }

    /** The screen on top (single top) opened again, as a page does at its booking's next step: it shows what the new intent asks for. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val id = intent.getStringExtra("bookId")
        if (isOfTrip(id)) showTrip() else showBook(id)
    }

    /** Whether [id] is the current trip's id or that of one of its bookings. */
    private fun isOfTrip(id: String?): Boolean {
        val tripId = viewModel?.getCurrentTrip()?.tripId ?: return false
        return id != null && (id == tripId || viewModel?.getBook(id)?.tripId == tripId)
    }

    /** The pages of the current trip's bookings, at the booking and recipient's order the screen was opened with. */
    private fun showTrip() {
        val list = BookListFragment().apply {
            selectedOrder = intent.getSerializableExtra("orderId") as? Int
            selectedBookId = intent.getStringExtra("bookId")
        }
        supportFragmentManager.beginTransaction().replace(R.id.contentFrame, list).commitNow()
    }

    /**
     * Shows the page that the booking calls for (its status): a dropped-off one is paid. A
     * delivery's page is that of one recipient, as the trip's pages split it: the one it was opened
     * for ("orderId") while still to be served, else the first still to be served; once that one is
     * delivered (the last), the delivery is completed.
     */
    fun showBook(bookId: String?) {
        val book = viewModel?.getBook(bookId) ?: return loadBook(bookId)
        val pending = book.deliveryInfo?.recipients?.filter { it.statusInt != Booking.COMPLETED }
        val orderId = intent?.getSerializableExtra("orderId") as? Int
        val recipient = pending?.firstOrNull { it.order == orderId } ?: pending?.firstOrNull()
        val page: Fragment = when {
            book.status == 5 || book.status == 6 -> PaymentFragment.newInstance(book.bookId!!)
            recipient?.statusInt == Booking.DELIVERED -> DeliveryCompletedFragment.newInstance(book.bookId!!, recipient, 1)
            else -> BookDetailFragment.newInstance(book.bookId!!, book.tripId, recipient?.order ?: 0, recipient)
        }
        supportFragmentManager.beginTransaction().replace(R.id.contentFrame, page).commitNow()
    }

    /**
     * A booking that is not stored yet (as one a notification opens): the screen asks the server
     * for it and shows its page once it is stored.
     */
    private fun loadBook(bookId: String?) {
        val trip = viewModel ?: return
        // the driver's own no-show (status 9) took it off: there is nothing to ask the server for
        if (bookId == null || trip.statusEvents.value == bookId to 9) return
        trip.statusEvents.observe(this, object : Observer<Pair<String, Int?>?> {
            override fun onChanged(value: Pair<String, Int?>?) {
                if (value?.first != bookId || trip.getBook(bookId) == null) return
                trip.statusEvents.removeObserver(this)
                showBook(bookId)
            }
        })
        trip.checkStatus(bookId, true)
    }

    /** The summary of a booking that the server has completed: a delivery's fares, or the ride's. */
    fun showCompleted(model: PaymentCompletedDoneFragment.CompleteModel) {
        val book = viewModel?.getBook(model.bookId)
        val page: Fragment = if (book?.isDelivery == true)
            DeliveryCompletedFragment.newInstance(model.bookId, book.deliveryInfo?.recipients?.firstOrNull(), 1)
        else PaymentCompletedDoneFragment.newInstance(model)
        supportFragmentManager.beginTransaction().replace(R.id.contentFrame, page).commitNow()
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newIntent(
            context: Context,
            bookId: String? = null,
            bookUpdateEvent: BookUpdateEvent? = null,
            orderId: Int? = null
        ): Intent = Intent(context, BooksActivity::class.java)
            .putExtra("bookId", bookId)
            .putExtra("event", bookUpdateEvent)
            .putExtra("orderId", orderId)

        /** Java form of newIntent with omitted arguments: mask bit 4 drops the event, bit 8 the order. */
        @JvmName("newIntent\$default")
        fun newIntentDefault(
            companion: Any, context: Context, bookId: String?, bookUpdateEvent: BookUpdateEvent?, orderId: Int?, mask: Int, unused: Any?
        ): Intent = newIntent(
            context,
            bookId,
            if (mask and 4 != 0) null else bookUpdateEvent,
            if (mask and 8 != 0) null else orderId
        )
    }
}
