/*
 * Shows a paged, pull-to-refresh list of intercity routes and marks the routes the server reports
 * as checked. onViewCreated loads page one, observes the check results and binds the adapter and
 * scroll listener, all sharing the same routes ArrayList, so changing it and calling
 * notifyDataSetChanged updates the screen. A periodic check runs only between onResume and
 * onPause. Paging state (page and isLoadingMore) is shared with the nested scroll listener, which
 * advances it, and with onScheduleLoaded, which decides from isLoadingMore whether a result
 * appends to or replaces the list.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.preferred.PreferredActivity
import com.ralvalix.driver.ui.schedule.ScheduleActivity
import global.taas.wez.driver.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.intercity_schedule_frag.*
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class IntercityTripsFragment @Inject constructor(
) : BaseAppFragment<MainViewModel>() {

    private var pollDisposable: Disposable? = null

    /**
     * This list is shared with scheduleAdapter and ScheduleScrollListener, and it keeps its rows
     * across view recreation.
     */
    private val routes: ArrayList<RouteItem> = ArrayList()
    private lateinit var scheduleAdapter: ScheduleAdapter
    var isRefreshing = false
    private var isLoadingMore = false
    private var page = 1
    var firstLoad = true

    // get layout
    override val layoutId: Int
        get() = R.layout.intercity_schedule_frag

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view,savedInstanceState)
        loadInitialPage()
        presenter!!.getIntercityListCheck().observe(viewLifecycleOwner) {
            onNotificationsLoaded(it)
        }
        setupRecyclerView(routes)
        // The driver's preferred routes, where a trip is made on one.
        view.findViewById<View>(R.id.btnPreferred).setOnUserClickListener {
            startActivity(Intent(requireContext(), PreferredActivity::class.java))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        startPolling()
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        stopPolling()
    }

    // Re-checks the intercity list every five minutes while the screen is resumed
    private fun startPolling() {
    Log.d("getDataCheckIntercity2","Resume")
        // Disposing any earlier subscription first keeps a repeated onResume from stacking two
        // five-minute timers.
        stopPolling()
        pollDisposable = Observable
            .interval(300000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onPollTick, ::onPollError)
    }

    private fun stopPolling() {

            pollDisposable?.takeIf { !it.isDisposed }?.run {
                dispose()
                Log.d("getDataCheckIntercity2","Stopped")
            }

    }

    private fun loadInitialPage() {
        // Runs once per fragment instance; later onViewCreated calls on a recreated view skip the
        // request and rebind the routes already held.
        if (!firstLoad) return
        firstLoad = false
        loadPage(page)
        presenter!!.checkIntercityInList()
    }

    private fun loadPage(page: Int) {
        // Each call adds a new observer tied to the view lifecycle, and every emission goes
        // through onScheduleLoaded.
        presenter!!.getListRoute(page, null).observe(viewLifecycleOwner) {
            onScheduleLoaded(it)
        }
    }

    private fun onPollTick(tick: Long) {
        presenter!!.checkIntercityInList()
    }

    private fun onPollError(e: Throwable) {
    }

    private fun onScheduleLoaded(list: List<RouteItem>?) {
        progress.setInvisible()
        swipeRefreshLayout.isRefreshing = false
        // This is a load-more result, so a non-empty page is appended and an empty or null page
        // changes nothing; either way the next scroll to the end may request another page.
        if (isLoadingMore) {
            isLoadingMore = false
            list?.let {
                if (it.isNotEmpty()) {
                    routes.addAll(it)
                    scheduleAdapter.notifyDataSetChanged()
                }
            }
        } else if (list.isNullOrEmpty()) {
            swipeRefreshLayout.setInvisible()
            tvNoRoute.setVisible()
            imvNoRoute.setVisible()
        } else {
            swipeRefreshLayout.setVisible()
            tvNoRoute.setInvisible()
            imvNoRoute.setInvisible()
            // A first load or a refresh replaces the rows, then requests a new check so the fresh
            // rows can be marked.
            routes.clear()
            routes.addAll(list)
            scheduleAdapter.notifyDataSetChanged()
            presenter!!.checkIntercityInList()
        }

    }

    private fun onSwipeRefresh() {
        isRefreshing = true
        // Clearing isLoadingMore makes onScheduleLoaded treat the page-one result as a replacement
        // rather than an append.
        isLoadingMore = false
        page = 1
        swipeRefreshLayout.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorPrimary,
            R.color.colorPrimary
        )
        loadPage(1)
    }

    private fun onNotificationsLoaded(pp: IntercityCheckResponse?) {
        val wrList = pp?.notifications ?: return
        val availableDates: ArrayList<RouteItem> = arrayListOf()
        for (wr in wrList) {
            // check is nullable, so only an explicit true counts.
            if (wr.check == true)
                availableDates.add(wr)
        }
        if (availableDates.size != 0){
            presenter!!.setScheduledState(true)
        }
        else {
            presenter!!.setScheduledState(false)
        }
        availableDates.forEach { date ->
            val index = routes.indexOf(date)
            if (index != -1) {
                routes[index].apply {
                    check = true
                }
            }
        }
        scheduleAdapter.notifyDataSetChanged()

    }

    private fun setupRecyclerView(items: ArrayList<RouteItem>) {
        scheduleAdapter =
            ScheduleAdapter(presenter!!, items) { item ->
                startActivity(ScheduleActivity.createIntent(requireActivity(), item))
            }
        rvRoute.adapter = scheduleAdapter
        rvRoute.layoutManager = LinearLayoutManager(
            requireActivity(),
            RecyclerView.VERTICAL, false
        )
        val dividerItemDecoration = DividerItemDecoration(
            activity,
            DividerItemDecoration.VERTICAL
        )
        val drawable = resolveDrawable(requireActivity(), R.drawable.line_divider_8)
        dividerItemDecoration.setDrawable(drawable!!)
        rvRoute.addItemDecoration(dividerItemDecoration)
        // The listener gets the same routes list the adapter displays, so its empty check reflects
        // the visible data.
        rvRoute.addOnScrollListener(ScheduleScrollListener(items,this))
        swipeRefreshLayout.setOnRefreshListener {
            onSwipeRefresh()
        }
    }

    class ScheduleScrollListener(
        private val routes: ArrayList<RouteItem>,
        private val context: IntercityTripsFragment
    ) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // With no rows, reaching the end must not trigger paging.
            if (routes.isEmpty()) return
            val visibleItemCount = context.rvRoute.layoutManager!!.childCount
            val totalItemCount = context.rvRoute.layoutManager!!.itemCount
            val pastVisibleItems =
                (context.rvRoute.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

            if (!context.isLoadingMore) {
                // Worked example: 5 visible rows starting at position 15 out of 20 gives 20 >= 20,
                // so page 2 is requested; isLoadingMore blocks further requests until that page
                // arrives.
                if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                    context.page += 1
                    context.isLoadingMore = true
                    context.loadPage(context.page)
                }
            }
        }


    }

}
