package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralvalix.driver.ui.dipatching.DispatchActivity
import com.ralvalix.driver.ui.dispatchinggroup.DispatchGroupActivity
import com.squareup.otto.Subscribe
import global.taas.wez.driver.R

/**
 * The group screen: the offers that came at once, a row each (pick-up, destination, fare). A row opens the offer
 * screen in its group mode, where the driver takes or declines that offer; an offer taken, declined, run out or
 * withdrawn by the server leaves the list, and the screen closes once none is left.
 */
class DispatchGroupFragment : BaseAppFragment<MainViewModel>() {

    private val offers = ArrayList<Booking>()

    override val layoutId: Int = R.layout.dispatch_group_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // the offers the screen was opened with go the way of those that come later
        val host = activity as? DispatchGroupActivity ?: return
        host.intent?.getStringExtra(DispatchGroupActivity.bookIdKey)?.let { host.dispatchBook(it) }
        host.intent?.getStringArrayListExtra(DispatchGroupActivity.bookIdsKey)?.toList()?.forEach { host.dispatchBook(it) }
    }

    @Subscribe
    fun onDispatchRequest(event: DispatchRequestEvent) {
        val book = presenter?.getBook(event.bookId) ?: return
        if (offers.none { it.bookId == book.bookId }) offers.add(book)
        showOffers()
    }

    /** An offer the server withdrew (as the offer screen takes -2, -1 and 4) waits no more. */
    @Subscribe
    fun onBookUpdate(event: BookUpdateEvent) {
        if (event.book.updateStatus in listOf(-2, -1, 4)) BookNotifier.removeBookId(event.book.bookId!!)
        if (isResumed) dropGone()
    }

    override fun onResume() {
        super.onResume()
        dropGone()
    }

    /** The offers the notifier no longer holds as waiting (taken, declined, run out, withdrawn) leave the list. */
    private fun dropGone() {
        val gone = offers.filter { it.bookId !in BookNotifier.bookIds }
        if (gone.isEmpty()) return
        offers.removeAll(gone)
        if (offers.isEmpty()) activity?.finish() else showOffers()
    }

    private fun showOffers() {
        val list = view?.findViewById<LinearLayout>(R.id.llGroupOffers) ?: return
        list.removeAllViews()
        for (book in offers) {
            val row = LayoutInflater.from(list.context).inflate(R.layout.dispatch_group_item, list, false)
            row.requireViewById<TextView>(R.id.tvGroupPickup).text = book.pickup?.address
            row.requireViewById<TextView>(R.id.tvGroupDestination).text = book.destination?.address
            row.requireViewById<TextView>(R.id.tvGroupFare).text = book.fare?.let { CurrencyFormatter.format(book.currencyISO, it) }
            row.setOnUserClickListener {
                startActivity(DispatchActivity.createGroupIntent(requireContext(), book.bookId, true))
            }
            list.addView(row)
        }
    }
}
