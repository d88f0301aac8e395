/*
 * Shows delivery receipts in a list that loads 20 at a time. It asks the presenter for the first
 * batch when the view is created, for later batches as the user scrolls to the end, and again from
 * offset zero on swipe refresh. Results and errors arrive through two observed LiveData streams
 * and go to handleResponse or onRefreshFailed. The shared state is page, an item offset that grows
 * by pageSize per request, and loading, which is true only while a scroll-triggered request is
 * pending; it blocks further scroll requests and tells the handlers whether a result extends the
 * list or replaces it.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import com.qupworld.lib.ui.TextView
import global.taas.wez.driver.R
import javax.inject.Inject

class ReceiptDeliveryFragment @Inject constructor(
): BaseAppFragment<HistoryViewModel>() {
    override val layoutId: Int
        get() = R.layout.receipt_delivery_frag

    /**
     * Created in setupRecyclerView, which runs before any request, so every later use finds it
     * initialized.
     */
    private lateinit var receiptAdapter: OrderHistoryAdapter
    /**
     * True from a scroll-triggered request until its result or error is handled.
     */
    private var loading = false
    /**
     * Item offset sent to the presenter, not a page index: 0, 20, 40 with the default pageSize.
     */
    private var page = 0
    private var pageSize = 20

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupRecyclerView()
        requestInitialPage()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list).setOnRefreshListener(this::onRefresh)
        // Both observers use the view lifecycle as owner, so results are delivered only while
        // the view is started.
        presenter?.deliveryResult?.observe (viewLifecycleOwner, this::onReceiptsResult)
        presenter?.deliveryError?.observe (viewLifecycleOwner, this::onReceiptsError)
    }

    /**
     * A null response is handled like a failed request.
     */
    private fun onReceiptsResult(response: ReceiptListResponse?) {
        if (response != null) {
            handleResponse(response)
        } else {
            onRefreshFailed()
        }
    }

    private fun onReceiptsError(o: Any?) {
        onRefreshFailed()
    }

    /**
     * Starts over from offset zero, emptying the list before the request so the response fills it
     * fresh.
     */
    fun onRefresh() {
        receiptAdapter.clear()
        page = 0
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list).setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
        presenter!!.getListReceipts(page, pageSize, "delivery")
    }

    private fun showReceipts(receipts: List<BookingFare>) {
        try {
            receiptAdapter.updateItems(receipts)
            // On the first load or a refresh the adapter is set on the list again; for an appended
            // page it stays in place, keeping the scroll position.
            if (!loading) {
                requireView().findViewById<RecyclerView>(R.id.lvReceipt).adapter = receiptAdapter
            }
            loading = false
            // This full change notice also reaches ReceiptAdapterObserver, which resets the sticky
            // headers.
            receiptAdapter.notifyDataSetChanged()
        } catch (exp: Exception) {
        }
    }

    private fun onRefreshFailed() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list).isRefreshing = false
        showNoConnection()
    }
    private fun handleResponse(result: ReceiptListResponse) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_list).isRefreshing = false
        // Only return code 200 counts as success; any other code shows the no-connection message.
        if (200 == result.returnCode) {
            setInvisible(requireView().findViewById(R.id.pbReceipt))
            setInvisible(requireView().findViewById(R.id.tvNoReceipt))
            setInvisible(requireView().findViewById(R.id.llProgress))
            val receipt = result.response
            if (receipt != null && receipt.isNotEmpty()) {
                showReceipts(receipt)
                return
            }
            // An empty result on the first load shows the empty message; an empty later page
            // leaves the items already shown.
            if (!loading) {
                setVisible(requireView().findViewById(R.id.tvNoReceipt))
            }
            loading = false
        } else {
            showNoConnection()
        }
    }

    private fun showNoConnection() {
        // Undoes the offset step of a failed scroll request so the same offset is asked for again,
        // e.g. 40 back to 20.
        if (loading) page -= pageSize
        loading = false
        setInvisible(requireView().findViewById(R.id.llProgress))
        setInvisible(requireView().findViewById(R.id.pbReceipt))
        setVisible(requireView().findViewById(R.id.tvNoReceipt))
        requireView().findViewById<TextView>(R.id.tvNoReceipt).setText(R.string.no_connection_try_again)
    }

    /**
     * Called only from the scroll listener, after page has been advanced and loading set.
     */
    private fun requestNextPage() {
        setVisible(requireView().findViewById(R.id.llProgress))
        clearText(requireView().findViewById(R.id.tvNoResultLM))
        setInvisible(requireView().findViewById(R.id.tvNoResultLM))
        setVisible(requireView().findViewById(R.id.pbReceiptLM))
        presenter!!.getListReceipts(page, pageSize, "delivery")
    }

    /**
     * Shows the full-screen progress bar instead of the bottom one used for later pages.
     */
    private fun requestInitialPage() {
        clearText(requireView().findViewById(R.id.tvNoReceipt))
        setInvisible(requireView().findViewById(R.id.tvNoReceipt))
        setVisible(requireView().findViewById(R.id.pbReceipt))
        page = 0
        presenter!!.getListReceipts(page, pageSize, "delivery")
    }

    private fun setupRecyclerView() {
        receiptAdapter = OrderHistoryAdapter(requireActivity(), presenter!!, this::openReceiptDetail)
        // Stable ids let the list keep item identity across the full notifyDataSetChanged calls.
        receiptAdapter.setHasStableIds(true)
        requireView().findViewById<RecyclerView>(R.id.lvReceipt).adapter = receiptAdapter
        requireView().findViewById<RecyclerView>(R.id.lvReceipt).layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        val stickyDecoration = StickyHeaderDecoration(receiptAdapter)
        requireView().findViewById<RecyclerView>(R.id.lvReceipt).addItemDecoration(stickyDecoration)

        val dividerDecoration = DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL)
        val horizontalDivider = resolveDrawable(requireActivity(), R.drawable.line_divider_8)
        dividerDecoration.setDrawable(horizontalDivider!!)
        requireView().findViewById<RecyclerView>(R.id.lvReceipt).addItemDecoration(dividerDecoration)
        // Registered after the decoration exists so each full data change reaches it.
        receiptAdapter.registerAdapterDataObserver(ReceiptAdapterObserver(stickyDecoration))

        // Requests the next page once the end of the list is visible
        requireView().findViewById<RecyclerView>(R.id.lvReceipt).addOnScrollListener(object  : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutMan = requireView().findViewById<RecyclerView>(R.id.lvReceipt).layoutManager
                val visibleItemCount = layoutMan!!.childCount
                val totalItemCount = layoutMan.itemCount
                val pastVisiblesItems = (requireView().findViewById<RecyclerView>(R.id.lvReceipt).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // While a request is pending, further scrolling asks for nothing, so one contact
                // with the end of the list produces a single request.
                if (loading) {
                    return
                }
                // Example: 8 children shown from first position 12 of 20 items gives 20 >= 20, so
                // the offset moves from 0 to 20 and the next page is requested.
                if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                    page += pageSize
                    loading = true
                    requestNextPage()
                }
            }
        })
    }

    /**
     * index comes from the adapter's click callback; the item at that position is cast to
     * BookingFare.
     */
    private fun openReceiptDetail(index: Int) {
        val receipt = receiptAdapter.getItem(index) as BookingFare
        activity?.startActivity(ReceiptDetailActivity.createIntent(requireActivity(),
            receipt
        ))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
