/*
 * Fills the detail page of the injected job and takes the job when the driver taps accept. Taking
 * it waits for the driver's location and then for the view model's reply, whose return code picks
 * the outcome: 200 opens the booking screen for the job's id and closes this activity, 308 shows
 * the balance alert, and any other code or no reply says another driver took the job.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ralvalix.driver.ui.bookings.BooksActivity
import global.taas.wez.driver.R
import javax.inject.Inject

/** An open marketplace job: where and when it picks up, its fare, and the button that takes it. */
class MarketPlaceDetailFragment @Inject constructor() : BaseAppFragment<MarketPlaceDetailViewModel>() {

    @Inject
    @JvmField
    var book: Booking? = null

    override val layoutId: Int = R.layout.market_place_detail_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an injected job the page stays unfilled and the accept button gets no listener.
        val book = book ?: return
        view.requireViewById<TextView>(R.id.tvMarketBookId).text = getString(R.string.book_id_x, book.bookId)
        view.requireViewById<TextView>(R.id.tvMarketPickup).text = book.pickup?.address
        view.requireViewById<TextView>(R.id.tvMarketPickupTime).text = book.pickUpTime?.let {
            // The pickup's timezone and the 24-hour setting go to the formatter; a job without a
            // pickup time shows as now.
            DateUtils.formatDateTime(it, book.pickup?.timezone, presenter!!.is24HourFormat())
        } ?: getString(R.string.now)
        // A missing fare shows as 0 in the job's currency.
        view.requireViewById<TextView>(R.id.tvMarketFare).text = CurrencyFormatter.format(book.currencyISO, book.fare ?: 0.0)
        view.requireViewById<Button>(R.id.btnMarketAccept).setOnUserClickListener { takeJob(book) }
    }

    private fun takeJob(book: Booking) {
        // The location comes back later, and by then the fragment may be detached, so the check
        // below drops the request.
        requestLocation { location ->
            if (!isAdded) return@requestLocation
            presenter!!.acceptBooking(book, location).observe(viewLifecycleOwner) { response ->
                val activity = activity ?: return@observe
                when (response?.returnCode) {
                    200 -> {
                        startActivity(BooksActivity.newIntent(activity, book.bookId))
                        activity.finish()
                    }
                    308 -> activity.showAlertRes(R.string.market_error_balance, true)
                    else -> activity.showAlert(getString(R.string.error_another_driver_accept, book.bookId), true)
                }
            }
        }
    }
}
