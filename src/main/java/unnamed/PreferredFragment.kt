/*
 * Lists the driver's preferred intercity routes from page 1 of the view model's route query. An
 * empty-state text shows when nothing comes back. A tap on a row passes that route to the view
 * model, whose openRoute builds a RouteInfo and switches its screen state to 1, the new-trip
 * screen.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import global.taas.wez.driver.R
import javax.inject.Inject

/** The driver's preferred intercity routes; a tap on one goes on to make a trip on it. */
class PreferredFragment @Inject constructor() : BaseAppFragment<PreferredViewModel>() {

    /**
     * This list is shared by the observer and RouteAdapter. It is cleared and refilled in place,
     * so the adapter always reads this same list.
     */
    private val routes = ArrayList<RouteItem>()

    override val layoutId: Int
        get() = R.layout.preferred_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActivityTitle(getString(R.string.preferred_routes))
        val list = view.requireViewById<RecyclerView>(R.id.rvRoute)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = RouteAdapter()
        // A null result, when the server could not be asked, becomes an empty list through
        // orEmpty. It then shows the empty text, while the view model shows its error.
        presenter!!.getRoutes(1).observe(viewLifecycleOwner) {
            routes.clear()
            routes.addAll(it.orEmpty())
            // The whole list is replaced, so the refresh is not per item.
            list.adapter!!.notifyDataSetChanged()
            if (routes.isEmpty()) view.requireViewById<View>(R.id.tvNoRoute).visible() else view.requireViewById<View>(R.id.tvNoRoute).gone()
        }
    }

    private inner class RouteAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = routes.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.intercity_route_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val route = routes[position]
            // A missing zone name becomes an empty string, so a route with neither name shows as "
            // - ".
            holder.itemView.requireViewById<TextView>(R.id.tvRoute).text =
                String.format("%s - %s", route.fromZoneName ?: "", route.toZoneName ?: "")
            // The row layout's check mark stays hidden on this list.
            holder.itemView.requireViewById<View>(R.id.imvCheck).gone()
            // Captures the route bound to this row; a later bind replaces the listener.
            holder.itemView.setOnUserClickListener { presenter!!.openRoute(route) }
        }
    }
}
