/*
 * Reads the route from the activity's ROUTE_MODEL extra. onViewCreated sets the title and attaches
 * RequestListAdapter over the shared requests list. Each onResume asks the presenter for a new
 * LiveData and copies every emitted list into requests before redrawing the RecyclerView. A tap on
 * a row opens ScheduleDetailActivity for that trip in mode 0.
 */
package com.ralvalix.driver.ui.request_trip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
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

/** Passengers' trip requests on one route (extra "ROUTE_MODEL"); a tap opens the request to accept it. */
class ListRequestsTripFragment @Inject constructor() : BaseAppFragment<ListRequestsTripViewModel>() {

    /**
     * Backing list read by RequestListAdapter and refilled only by the observer in onResume,
     * always followed by notifyDataSetChanged so the adapter never sees a stale count.
     */
    private val requests = ArrayList<IntercityTrip>()

    /**
     * The LiveData from the last request. It is kept so the next onResume can detach its observer
     * before asking again; otherwise each resume would leave one more observer redrawing the list.
     */
    private var requestsData: LiveData<*>? = null

    override val layoutId: Int
        get() = R.layout.schedule_frag

    /**
     * Runs on every resume, so coming back from the detail screen reloads the requests. A missing
     * or wrongly typed ROUTE_MODEL extra stops here and loads nothing.
     */
    override fun onResume() {
        super.onResume()
        val route = requireActivity().intent.getSerializableExtra("ROUTE_MODEL") as? RouteItem ?: return
        requestsData?.removeObservers(viewLifecycleOwner)
        // getRequests builds a fresh LiveData on each call, so this starts a new request rather
        // than re-reading a cached result.
        requestsData = presenter!!.getRequests(route).also { data -> data.observe(viewLifecycleOwner) {
            requests.clear()
            // A null emission, from a failed request, becomes an empty list, so the no-trip text
            // shows.
            requests.addAll(it.orEmpty())
            requireView().requireViewById<RecyclerView>(R.id.rvTrip).adapter!!.notifyDataSetChanged()
            val none = requireView().requireViewById<TextView>(R.id.tvNoTrip)
            // The layout is shared with the schedule screen, so the empty text is switched to the
            // request wording here.
            none.setText(R.string.no_trip_request)
            if (requests.isEmpty()) none.visible() else none.gone()
        } }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Unlike onResume, a missing route does not stop setup. For example, a null route gives
        // the title " - " and an empty list.
        val route = requireActivity().intent.getSerializableExtra("ROUTE_MODEL") as? RouteItem
        setActivityTitle(String.format("%s - %s", route?.fromZoneName ?: "", route?.toZoneName ?: ""))
        val list = view.requireViewById<RecyclerView>(R.id.rvTrip)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = RequestListAdapter()
    }

    private inner class RequestListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = requests.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.schedule_trip_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val trip = requests[position]
            // A missing start time is formatted from an empty string. The 12- or 24-hour form
            // comes from the presenter on each bind.
            holder.itemView.requireViewById<TextView>(R.id.tvTripTime).text =
                DateUtils.formatDateTime(trip.startTime ?: "", trip.timezone, presenter!!.is24HourFormat())
            // Booked seats first, then total seats, for example 2 and 4 filled into trip_seats.
            holder.itemView.requireViewById<TextView>(R.id.tvTripSeats).text =
                getString(R.string.trip_seats, trip.bookedSeats, trip.seats)
            holder.itemView.setOnUserClickListener {
                // Mode 0 opens the detail to accept the trip; a trip without an id passes an empty
                // id.
                startActivity(ScheduleDetailActivity.createIntent(requireContext(), trip.tripId ?: "", 0))
            }
        }
    }
}
