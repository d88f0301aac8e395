package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvalix.driver.ui.main.mytrips.nearby.filter.MarketFilterActivity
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

    /** The filter the driver applied last; null before the first. */
    private var filter: FilterModel? = null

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
        // the Trips page's filter button asks for the filter
        presenter!!.getQueueRefreshEvent().observe(viewLifecycleOwner) {
            if (it == 1) {
                presenter?.getQueueRefreshEvent()?.reset()
                openFilter()
            }
        }
    }

    /** Opens the filter on the fleet's zones near the driver (those left out before stay out), the days and services chosen before. */
    private fun openFilter() {
        requestLocation { location ->
            val presenter = presenter ?: return@requestLocation
            presenter.getSettingMarketplace(location).observe(viewLifecycleOwner) { setting ->
                val kept = presenter.getZones().orEmpty()
                val model = FilterModel()
                setting.zones?.value?.forEach { zone ->
                    if (kept.isNotEmpty()) zone.isCurrentZone = kept.contains(zone._id)
                    model.zones.add(zone)
                }
                filter?.let { model.arrayDate = it.arrayDate; model.arrayServices = it.arrayServices }
                startActivityForResult(MarketFilterActivity.createIntent(requireContext(), model), REQUEST_FILTER)
            }
        }
    }

    /** The filter's answer: its zones (kept by the store already), days and services narrow the list from now on. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_FILTER || resultCode != Activity.RESULT_OK) return
        val model = data?.getSerializableExtra("newFilterModel") as? FilterModel ?: return
        filter = model
        presenter?.setFilterSetting(FilterSetting().apply {
            if (model.zones.any { !it.isCurrentZone }) zones = ArrayList(model.zones.filter { it.isCurrentZone }.map { it._id })
            val services = model.arrayServices.orEmpty()
            if (services.any { !it.active }) this.services = ArrayList(services.filter { it.active }.mapNotNull { it.name })
        })
        refreshData()
    }

    /** Asks for the jobs from now on near the driver, narrowed by the driver's marketplace filter and zones. */
    fun refreshData() {
        if (view == null) return
        requestLocation { location ->
            val presenter = presenter ?: return@requestLocation
            val setting = presenter.getFilterSetting().value ?: FilterSetting()
            val days = filter?.arrayDate?.sorted().orEmpty()
            val time = if (days.isEmpty()) Pair(DateUtils.formatDate(Date()), "") else Pair(DateUtils.formatDate(days.first()), DateUtils.formatDate(days.last()))
            presenter.getListBooking(location, time, presenter.getZones() ?: listOf(), setting)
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

    companion object {
        private const val REQUEST_FILTER = 41
    }
}
