package unnamed

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvalix.driver.ui.marketplace_detail.MarketPlaceDetailActivity
import global.taas.wez.driver.R
import java.util.Date
import javax.inject.Inject

/**
 * The Trips page's nearby tab: the fleet's open marketplace jobs around the driver, in the rows of
 * the confirmed list. They are loaded each time the tab is chosen (TripsFragment) and on a pull.
 */
class NearbyTripsFragment @Inject constructor() : BaseAppFragment<MainViewModel>() {

    private var adapter: BookingListAdapter? = null

    override val layoutId: Int
        get() = R.layout.nearby_trips_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A job opens its detail, where the driver may take it.
        val listAdapter = BookingListAdapter(presenter!!, { (job, _) ->
            if (job is Booking) startActivity(MarketPlaceDetailActivity.createIntent(requireContext(), job))
        }, {})
        adapter = listAdapter
        val list = view.requireViewById<RecyclerView>(ViewIds.rvNearby)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = listAdapter
        list.addItemDecoration(StickyHeaderDecoration(listAdapter))
        view.requireViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setOnRefreshListener { refreshData() }
    }

    /** Asks for the jobs from now on near the driver, narrowed by the driver's marketplace filter and zones. */
    fun refreshData() {
        if (view == null) return
        requestLocation { location ->
            val presenter = presenter ?: return@requestLocation
            val setting = presenter.getFilterSetting().value ?: FilterSetting()
            presenter.getListBooking(location, Pair(DateUtils.formatDate(Date()), ""), presenter.getZones() ?: listOf(), setting)
                .observe(viewLifecycleOwner) { showJobs(it?.response?.bookings) }
        }
    }

    private fun showJobs(jobs: List<Booking>?) {
        val view = view ?: return
        view.requireViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
        val listAdapter = adapter ?: return
        listAdapter.clear()
        listAdapter.updateItems(jobs.orEmpty())
        listAdapter.notifyDataSetChanged()
        if (jobs.isNullOrEmpty()) view.requireViewById<View>(ViewIds.tvNoNearby).visible()
        else view.requireViewById<View>(ViewIds.tvNoNearby).gone()
    }
}
