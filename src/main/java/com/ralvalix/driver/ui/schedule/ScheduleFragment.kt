/*
 * Reads the routeModel extra once in onViewCreated, sets the title from its zones, attaches
 * TripAdapter over the trips list and observes the first page of the route's trips from the
 * presenter. Each emission replaces trips and redraws the list. On each tap the adapter asks the
 * presenter whether the trip is the driver's own to choose the detail screen's mode.
 */
package com.ralvalix.driver.ui.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity
import global.taas.wez.driver.R
import unnamed.BaseAppFragment
import unnamed.DateUtils
import unnamed.IntercityTrip
import unnamed.RouteItem
import unnamed.gone
import unnamed.setOnUserClickListener
import unnamed.visible
import javax.inject.Inject

/**
 * One route's schedule (extra "routeModel"): its trips, each opening the trip's detail, to start
 * it when it is the driver's own or to accept it otherwise.
 */
class ScheduleFragment @Inject constructor() : BaseAppFragment<ScheduleViewModel>() {

    /**
     * Read by TripAdapter, and cleared and refilled by the observer before each
     * notifyDataSetChanged.
     */
    private val trips = ArrayList<IntercityTrip>()

    override val layoutId: Int
        get() = R.layout.schedule_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or wrongly typed extra leaves the screen with no title, no adapter and no
        // data.
        val route = requireActivity().intent.getSerializableExtra("routeModel") as? RouteItem ?: return
        setActivityTitle(String.format("%s - %s", route.fromZoneName ?: "", route.toZoneName ?: ""))
        val list = view.requireViewById<RecyclerView>(R.id.rvTrip)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = TripAdapter()
        // Only page 1 is asked for, so at most PAGE_SIZE (20) trips are listed. The observer is
        // bound to the view's lifecycle, so it stops with the view.
        presenter!!.getTrips(route, 1).observe(viewLifecycleOwner) {
            trips.clear()
            // A null list, from a failed request, empties the screen and shows the no-trip text.
            trips.addAll(it.orEmpty())
            list.adapter!!.notifyDataSetChanged()
            if (trips.isEmpty()) view.requireViewById<View>(R.id.tvNoTrip).visible() else view.requireViewById<View>(R.id.tvNoTrip).gone()
        }
    }

    private inner class TripAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = trips.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.schedule_trip_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val trip = trips[position]
            holder.itemView.requireViewById<TextView>(R.id.tvTripTime).text =
                DateUtils.formatDateTime(trip.startTime ?: "", trip.timezone, presenter!!.is24HourFormat())
            holder.itemView.requireViewById<TextView>(R.id.tvTripSeats).text =
                getString(R.string.trip_seats, trip.bookedSeats, trip.seats)
            holder.itemView.setOnUserClickListener {
                // Ownership is checked at tap time. A trip whose driverId equals the signed-in
                // user's id opens in mode 1; any other trip, including one with no driver, opens
                // in mode 0.
                startActivity(ScheduleDetailActivity.createIntent(requireContext(), trip.tripId ?: "",
                    if (presenter!!.isOwnTrip(trip)) 1 else 0))
            }
        }
    }
}
