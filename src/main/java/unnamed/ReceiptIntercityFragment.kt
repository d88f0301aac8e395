/*
 * Shows a paged list of receipts of one type, 20 at a time, loading more when the user scrolls to
 * the end. loadInitialPage and handleRefresh request offset 0, onScroll advances pageOffset and
 * calls loadNextPage, and every response comes back through the observed result or error stream
 * into showReceipts or showConnectionError. The loading flag and pageOffset are shared between
 * these paths: a failed next-page load steps pageOffset back so the same page is requested again
 * on the next scroll. Tapping a row opens the receipt detail screen.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import com.qupworld.lib.ui.TextView
import global.taas.wez.driver.R
import javax.inject.Inject

class ReceiptIntercityFragment @Inject constructor():
    BaseAppFragment<HistoryViewModel>(),
    AbsListView.OnScrollListener {

    /**
     * True while a next-page request is in flight; it blocks further scroll loads and tells
     * appendReceipts and showConnectionError that the response belongs to a later page.
     */
    private var loading: Boolean = false
    private var pageSize: Int = 20
    /**
     * Offset of the last requested page; it stays a multiple of pageSize, since it only moves by
     * pageSize or resets to 0.
     */
    private var pageOffset:Int = 0
    private var adapter:ReceiptAdapter? = null

    override val layoutId: Int = R.layout.receipt_intercity_frag

    /** The receipts listed: intercity ones, or those of the type the history page gives ("transport"). */
    private val type: String get() = arguments?.getString("type") ?: "intercity"

    /**
     * The error value is ignored; every failure is shown the same way.
     */
    private fun handleLoadError(error: Any?) { showError() }

    private fun openReceiptDetail(position: Int) {
        val receipt = adapter?.getItem(position) as BookingFare
        activity?.startActivity(
            ReceiptDetailActivity.createIntent(requireActivity(), receipt)
        )
    }

    private fun handleRefresh() {
        // Clears the list and restarts from offset 0; the new first page is added by
        // appendReceipts when its result arrives.
        adapter?.clear()
        pageOffset = 0
        val listView: SwipeRefreshLayout = requireView().findViewById(ViewIds.swipe_refresh_list)
        listView.setColorSchemeResources(
            R.color.colorPrimary, R.color.colorPrimary,
            R.color.colorPrimary)
        presenter!!.getListReceipts(pageOffset, pageSize, type)
    }

    private fun handleReceiptResult(response: ReceiptListResponse?) {
        if (response != null) {
            showReceipts(response)
        } else {
            showError()
        }
    }

    private fun appendReceipts(newList: List<BookingFare>) {
        adapter!!.addAll(newList)
        // For the first page (not loading) the adapter is set on the list again; for later pages
        // the items are only added.
        if (!this.loading) {
            requireView().findViewById<ListView>(ViewIds.lvReceipt).adapter = adapter
        }
        // Clears the flag set in onScroll so the next page can be requested.
        this.loading = false
        adapter!!.notifyDataSetChanged()
    }

    private fun showReceipts(response: ReceiptListResponse) {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_list).isRefreshing = false
        // Any return code other than 200 is handled like a failed request.
        if (response.returnCode == 200) {
            setInvisible(requireView().findViewById(ViewIds.pbReceipt))
            setInvisible(requireView().findViewById(ViewIds.tvNoReceipt))
            setInvisible(requireView().findViewById(ViewIds.llProgress))
            val newList = response.response
            // A non-empty page is appended; an empty page after earlier pages changes nothing; an
            // empty page with no rows shows the no-receipts text.
            if (newList != null && newList.isNotEmpty()) {
                appendReceipts(newList)
            } else if (adapter?.isEmpty == false) {
                //no event
            }else{
                setVisible(requireView().findViewById(ViewIds.tvNoReceipt))
            }
        } else {
            showConnectionError()
        }
    }

    private fun showError() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_list).isRefreshing = false
        showConnectionError()
    }

    private fun showConnectionError() {
        if (loading) {
            // Steps back the offset advanced in onScroll so the next scroll to the end retries the
            // same page: after a failed second page the offset goes from 20 back to 0, and the
            // count of 20 again equals 0 + 20.
            pageOffset -= pageSize
            loading = false
            setInvisible(requireView().findViewById(ViewIds.llProgress))
        }
        setInvisible(requireView().findViewById(ViewIds.pbReceipt))
        // The no-receipts text view doubles as the retry message.
        setVisible(requireView().findViewById(ViewIds.tvNoReceipt))
        requireView().findViewById<TextView>(ViewIds.tvNoReceipt)
            .setText(R.string.no_connection_try_again)
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}

    override fun onScroll(
        view: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        // Loads more only when the last row is visible, the list holds exactly pageOffset +
        // pageSize items (so the last page came back full) and no load is running.
        if (adapter == null ||
            firstVisibleItem + visibleItemCount != totalItemCount ||
            adapter?.count != pageOffset + pageSize ||
            this.loading
        ) {
            return
        }
        // After a full first page, offset 0 and count 20 match, so offset becomes 20 and offset
        // 20, size 20 is requested; if that page brings 15, count 35 is not 40 and no further page
        // is loaded.
        this.pageOffset += pageSize
        this.loading = true
        this.loadNextPage()
    }

    private fun loadNextPage() {
        // Shows the footer progress and hides the footer no-result text while the next page loads.
        setVisible(requireView().findViewById<LinearLayout>(ViewIds.llProgress))
        requireView().findViewById<TextView>(ViewIds.tvNoResultLM).reset()
        setInvisible(requireView().findViewById(ViewIds.tvNoResultLM))
        setVisible(requireView().findViewById(ViewIds.pbReceiptLM))

        presenter!!.getListReceipts(this.pageOffset, this.pageSize, type)

    }

    private fun loadInitialPage() {
        // Hides the no-receipts text and shows the main progress bar before the first request.
        requireView().findViewById<TextView>(ViewIds.tvNoReceipt).reset()
        setInvisible(requireView().findViewById(ViewIds.tvNoReceipt))
        setVisible(requireView().findViewById(ViewIds.pbReceipt))
        this.pageOffset = 0

        presenter!!.getListReceipts(this.pageOffset, this.pageSize, type)

    }

    private fun setupList() {
        // The adapter also receives the presenter.
        adapter = ReceiptAdapter(requireActivity(), presenter!!)
        val listView = requireView().findViewById<ListView>(ViewIds.lvReceipt)
        listView.adapter = adapter
        adapter!!.notifyDataSetChanged()
        listView.setOnScrollListener(this)
        // Opens the detail screen for the tapped row's receipt.
        listView.setOnItemClickListener { _, _, position, _ -> openReceiptDetail(position) }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupList()
        // Sends the first request before the observers below are registered.
        loadInitialPage()
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_list)
            .setOnRefreshListener { handleRefresh() }

        (if (type == "transport") presenter?.transportResult else presenter?.intercityResult)?.observe(viewLifecycleOwner) { response ->
            handleReceiptResult(response)
        }
        (if (type == "transport") presenter?.transportError else presenter?.intercityError)?.observe(viewLifecycleOwner) { error ->
            handleLoadError(error)
        }
    }
}
