package unnamed

import android.os.Bundle
import java.util.Comparator
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import global.taas.wez.driver.R

/**
 * One page of a scheduled trip (ScheduleDetailFragment's pager): the trip's passengers in pick-up
 * order (position 0, with their pick-up address) or drop-off order (1, with their destination).
 * With "showCall", a tap on a passenger asks to call them.
 */
class TripPageFragment : BaseAppFragment<ScheduleDetailViewModel>() {

    override val layoutId: Int
        get() = R.layout.trip_page_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter!!.tripLiveData.observe(viewLifecycleOwner) { showPassengers() }
    }

    private fun showPassengers() {
        val args = requireArguments()
        val tripId = args.getString("tripId") ?: return
        val pickup = args.getInt("position") == 0
        val books = presenter!!.getRelatedTrips(tripId)
            .sortedWith((if (pickup) PickUpOrderComparator<Booking>() else DropOffOrderComparator<Booking>()) as Comparator<Booking>)
        val list = requireView().requireViewById<LinearLayout>(R.id.llPassengers)
        list.removeAllViews()
        for (book in books) {
            val address = if (pickup) book.pickup?.address else book.destination?.address
            val row = TextView(requireContext())
            row.setPadding(0, 12, 0, 12)
            row.text = getString(R.string.passenger_seats, book.psgName ?: "#" + book.bookId, address ?: "")
            if (args.getBoolean("showCall")) row.setOnUserClickListener {
                presenter!!.pendingActionLiveData.value =
                    ScheduleDetailViewModel.PendingAction(book.psgName, book.psgPhone, null) {}
            }
            list.addView(row)
        }
    }
}
