package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import global.taas.wez.driver.R

/**
 * The intercity tab's routes: each row names the route from zone to zone, with a dot while trips
 * wait on it ([RouteItem.check]); a click opens the route.
 */
class ScheduleAdapter(
    private val presenter: MainViewModel,
    private val routes: List<RouteItem>,
    private val onClick: (RouteItem) -> Unit
) : RecyclerView.Adapter<ScheduleAdapter.RouteHolder>() {

    class RouteHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = routes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteHolder =
        RouteHolder(LayoutInflater.from(parent.context).inflate(R.layout.intercity_route_item, parent, false))

    override fun onBindViewHolder(holder: RouteHolder, position: Int) {
        val route = routes[position]
        holder.itemView.requireViewById<TextView>(R.id.tvRoute).text =
            String.format("%s - %s", route.fromZoneName ?: "", route.toZoneName ?: "")
        val dot = holder.itemView.requireViewById<View>(R.id.imvCheck)
        if (route.check == true) dot.visible() else dot.gone()
        holder.itemView.setOnUserClickListener { onClick(route) }
    }
}
