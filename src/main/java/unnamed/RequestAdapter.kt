/*
 * Lists routes in a RecyclerView, one row per RouteItem, labelled "from - to" with empty text for
 * a missing zone name. Tapping a row passes its RouteItem to onClick. The check image is hidden
 * here whatever the route's check value.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import global.taas.wez.driver.R

/** The routes with passengers' trip requests: each row names the route; a click opens its requests. */
class RequestAdapter(
    private val presenter: MainViewModel,
    private val routes: List<RouteItem>,
    private val onClick: (RouteItem) -> Unit
) : RecyclerView.Adapter<RequestAdapter.RouteHolder>() {

    class RouteHolder(view: android.view.View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = routes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteHolder =
        RouteHolder(LayoutInflater.from(parent.context).inflate(R.layout.intercity_route_item, parent, false))

    override fun onBindViewHolder(holder: RouteHolder, position: Int) {
        val route = routes[position]
        holder.itemView.requireViewById<TextView>(R.id.tvRoute).text =
            String.format("%s - %s", route.fromZoneName ?: "", route.toZoneName ?: "")
        // Rows are recycled, so the check view is hidden on every bind rather than only when the
        // row is created.
        holder.itemView.requireViewById<android.view.View>(R.id.imvCheck).gone()
        holder.itemView.setOnUserClickListener { onClick(route) }
    }
}
