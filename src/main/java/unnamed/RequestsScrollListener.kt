/*
 * Drives paging for the requests list by checking, on each scroll, whether the last loaded item is
 * visible and, if no load is pending, asking the fragment for the next page. It reads and writes
 * the fragment's page and loadingMore fields, which the fragment resets on resume and on refresh.
 */
package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RequestsScrollListener(private val list: ArrayList<RouteItem>,
                             private val fragment: RequestsTripFragment
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // Until a first page has filled the list there is nothing to page past.
        if (list.isEmpty()) return

        val visibleItemCount = fragment.requireView().findViewById<RecyclerView>(ViewIds.rvRoute)
            .layoutManager!!.childCount
        val totalItemCount = fragment.requireView().findViewById<RecyclerView>(ViewIds.rvRoute)
            .layoutManager!!.itemCount
        val firstVisibleItemPosition =
            (fragment.requireView().findViewById<RecyclerView>(ViewIds.rvRoute)
                .layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

        // Request the next page once the end of the list is reached
        if (!fragment.loadingMore && (visibleItemCount + firstVisibleItemPosition >= totalItemCount)) {
            // Example: 5 children visible from position 15 of 20 items gives 20 >= 20, so page 1
            // becomes 2; loadingMore then blocks repeat requests until that page arrives.
            fragment.page++
            fragment.loadingMore = true
            fragment.fetchRequests(fragment.page)
        }
    }

}
