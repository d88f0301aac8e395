/*
 * Shows the requested routes as a paged list with pull-to-refresh and an empty-state view. Loading
 * restarts from page 1 on resume and on refresh, while RequestsScrollListener increments page and
 * sets loadingMore before it fetches further pages. When results arrive, loadingMore decides
 * between appending a page and replacing the whole list, and one requests list is shared by the
 * adapter and the scroll listener.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvalix.driver.ui.request_trip.ListRequestsTripActivity
import com.qupworld.lib.ui.TextView
import global.taas.wez.driver.R
import javax.inject.Inject

class RequestsTripFragment @Inject constructor() : BaseAppFragment<MainViewModel>() {

    private lateinit var requestAdapter: RequestAdapter
    private var refreshRequested = false
    /**
     * True only while a next-page fetch started by the scroll listener is pending; it is cleared
     * when that result arrives.
     */
    var loadingMore = false
    var page = 1
    /**
     * The same instance is handed to the adapter and the scroll listener, so it is changed in
     * place and never reassigned.
     */
    private var requests = ArrayList<RouteItem>()

    override val layoutId: Int
        get() = R.layout.intercity_request_frag

    /**
     * Resetting loadingMore and page first makes the result replace the list instead of being
     * appended to it.
     */
    override fun onResume() {
        loadingMore = false
        page = 1
        fetchRequests(1)
        super.onResume()
    }

    /**
     * onViewCreated runs before onResume, so the adapter exists before the first fetch delivers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapter(requests)
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
            .setOnRefreshListener {
                onRefresh()
            }
    }

    private fun onRefresh() {
        refreshRequested = true
        loadingMore = false
        page = 1
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
            .setColorSchemeResources(
                R.color.colorPrimary, R.color.colorPrimary,
                R.color.colorPrimary
            )
        fetchRequests(1)
    }

    /**
     * Each call observes the LiveData returned for that page, tied to the view lifecycle, and
     * every emission goes to onRequestsLoaded.
     */
    fun fetchRequests(page: Int) {
        presenter!!.getListRoute(page, "requested").observe(viewLifecycleOwner) {
            onRequestsLoaded(it)
        }
    }

    /**
     * With loadingMore set, a page is appended and an empty or null page only clears the flag;
     * otherwise the result replaces the list or, if empty, shows the no-route views.
     */
    private fun onRequestsLoaded(requestsInfo: List<RouteItem>?) {
        requireView().findViewById<View>(ViewIds.progress)!!.hide()
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
            .isRefreshing = false
        if (loadingMore) {
            loadingMore = false
            if (!requestsInfo.isNullOrEmpty()) {
                // The adapter holds this same list, so it must be told the data changed.
                requests.addAll(requestsInfo)
                requestAdapter.notifyDataSetChanged()
            }
        } else {
            if (!requestsInfo.isNullOrEmpty()) {
                requireView().findViewById<RecyclerView>(ViewIds.rvRoute)!!.show()
                presenter!!.setRequestedState(true)
                requireView().findViewById<TextView>(ViewIds.tvNoRoute)!!.hide()
                requireView().findViewById<AppCompatImageView>(ViewIds.imvNoRoute)!!
                    .hide()
                // Clearing first drops rows from earlier pages, so a reload starts again from page
                // 1.
                requests.clear()
                requests.addAll(requestsInfo)
                requestAdapter.notifyDataSetChanged()
            } else {
                // An empty first page hides the list and reports the requested state as false to
                // the presenter.
                requireView().findViewById<RecyclerView>(ViewIds.rvRoute)!!.hide()
                presenter!!.setRequestedState(false)
                requireView().findViewById<TextView>(ViewIds.tvNoRoute)!!.show()
                requireView().findViewById<AppCompatImageView>(ViewIds.imvNoRoute)!!
                    .show()
            }
        }
    }

    private fun setupAdapter(list: ArrayList<RouteItem>) {
        // Tapping a row opens ListRequestsTripActivity with the tapped item.
        requestAdapter = RequestAdapter(presenter!! , list) {
            startActivity(
                ListRequestsTripActivity.createIntent(
                    requireContext(),
                    it
                )
            )
        }
        requireView().findViewById<RecyclerView>(ViewIds.rvRoute)!!.adapter = requestAdapter
        requireView().findViewById<RecyclerView>(ViewIds.rvRoute)!!.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(
            activity,
            DividerItemDecoration.VERTICAL
        )
        val drawable = resolveDrawable(requireActivity(), R.drawable.line_divider_8)
        dividerItemDecoration.setDrawable(drawable!!)
        requireView().findViewById<RecyclerView>(ViewIds.rvRoute)
            .addItemDecoration(dividerItemDecoration)
        // The listener gets the same list as the adapter, so it sees rows as they are loaded.
        requireView().findViewById<RecyclerView>(ViewIds.rvRoute)
            .addOnScrollListener(RequestsScrollListener(list, this))
    }

}
