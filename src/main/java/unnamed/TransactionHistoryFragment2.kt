/*
 * Shows a paged, filterable history of wallet transactions in a swipe-to-refresh list. Requests go
 * to the presenter's loadTransactions with an offset, a page size of 20 and a one-element status
 * list. Responses arrive through transactionsLiveData and are appended to the transactions list,
 * which the adapter reads directly. Refresh and filter changes reset the offset to 0 and clear the
 * list before fetching. Scrolling to the end advances the offset by one page and fetches the next
 * page, with isLoading blocking duplicate page requests.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.qupworld.lib.ui.TextView
import global.taas.wez.driver.R
import javax.inject.Inject

class TransactionHistoryFragment2 @Inject constructor() :
    BaseAppFragment<CashWalletHistoryViewModel>() {

    /**
     * Read once, before the adapter is built, so the adapter keeps whatever value it had at that
     * moment.
     */
    private var copyEnabled = false
    /**
     * Offset of the next page to request: reset to 0 on refresh or filter change, and raised by
     * pageSize when the list end is reached.
     */
    private var pageOffset = 0
    /**
     * Set when a page request starts and cleared by a non-null response or by applyFilter. The
     * scroll listener will not request another page while it is set.
     */
    private var isLoading = false
    private var filterDialog: AlertDialog? = null
    /**
     * The adapter is given this same list instance, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val transactions = mutableListOf<TransactionsResponse.TransactionHistory>()
    private val pageSize = 20
    /**
     * The last filter key sent, which refresh and loadMore reuse so paging stays within the chosen
     * filter.
     */
    private var filterType = "all"

    override val layoutId = R.layout.cash_wallet_history_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // Must run before setupRecyclerView, because the adapter receives this flag in its
        // constructor.
        copyEnabled = presenter?.isCopyEnabled ?: false

        setupRecyclerView()

        fetchTransactions("all")

        // Each emitted response is appended, so one observer serves the first load, later pages
        // and reloads.
        presenter!!.transactionsLiveData.observe(viewLifecycleOwner) {
            onTransactionsLoaded(it)
        }

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeTransactionHistory).setOnRefreshListener {
            onRefresh()
        }
    }

    /**
     * A null response counts as a failed load. Existing rows are kept, and the no-connection text
     * appears only when the list is empty.
     */
    private fun onTransactionsLoaded(response: TransactionsResponse?) {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeTransactionHistory).isRefreshing = false
        setInvisible(requireView().findViewById(ViewIds.llProgress))
        setInvisible(requireView().findViewById(ViewIds.tvNoTransaction))

        if (response != null) {
            // Appends rather than replaces, so pages accumulate. A non-null response must carry a
            // non-null list.
            transactions.addAll(response.list!!)
            requireView().findViewById<RecyclerView>(ViewIds.rvTransactionHistory)?.adapter?.notifyDataSetChanged()
            isLoading = false
            // The empty message shows only when nothing has accumulated, for example when the
            // first page of a filter returns no rows.
            if (transactions.size <= 0) {
                setVisible(requireView().findViewById(ViewIds.tvNoTransaction))
            }
        } else {
            setInvisible(requireView().findViewById(ViewIds.llProgress))
            if (transactions.size <= 0) {
                setVisible(requireView().findViewById(ViewIds.tvNoTransaction))
                requireView().findViewById<TextView>(ViewIds.tvNoTransaction).setText(R.string.no_connection_try_again)
            }
        }
    }

    private fun onRefresh() {
        setInvisible(requireView().findViewById(ViewIds.llProgress))
        setInvisible(requireView().findViewById(ViewIds.tvNoTransaction))
        // The offset and the list are reset before fetching, so the reload starts again at page
        // one under the current filter.
        pageOffset = 0
        transactions.clear()
        requireView().findViewById<RecyclerView>(ViewIds.rvTransactionHistory)?.adapter?.notifyDataSetChanged()
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeTransactionHistory).setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorPrimary,
            R.color.colorPrimary
        )
        fetchTransactions(filterType)
    }

    private fun fetchTransactions(filter: String) {
        // Stores the filter first, so later refreshes and page loads repeat it. The caller must
        // set pageOffset before calling.
        filterType = filter
        val status = mutableListOf<String>()
        status.add(filterType)

        presenter!!.loadTransactions(pageOffset, pageSize, status)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_filter, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionFilter -> showFilterDialog()
        }
        // Returns the superclass result even when the filter item was handled here.
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("InflateParams")
    fun showFilterDialog() {
        // If the fragment has no activity, the builder is null and the dialog is never created or
        // shown.
        val builder = activity?.getMessageBarBuilder()
        val view = layoutInflater.inflate(R.layout.history_type_filter_dialog, null, false)

        val btnAll = view.findViewById<Button>(R.id.btnAll)
        val btnTransferToBank = view.findViewById<Button>(R.id.btnTransferToBank)
        val btnTransferToCredit = view.findViewById<Button>(R.id.btnTransferToCredit)
        val btnNetEarning = view.findViewById<Button>(R.id.btnNetEarning)
        val btnReferral = view.findViewById<Button>(R.id.btnReferral)
        val btnTipAfterRide = view.findViewById<Button>(R.id.btnTipAfterRide)
        val btnPayout = view.findViewById<Button>(R.id.btnPayout)
        val btnUpdateBalance = view.findViewById<Button>(R.id.btnUpdateBalance)
        val btnItemValue = view.findViewById<Button>(R.id.btnItemValue)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)

        builder?.setView(view)

        filterDialog = builder?.create()
        // Outside taps are ignored, so the dialog closes only through Cancel or by choosing a
        // filter.
        filterDialog?.setCanceledOnTouchOutside(false)

        // Each button sends a fixed filter key to applyFilter, which becomes the single status
        // value of the request.
        btnAll.setOnUserClickListener {
            applyFilter("all")
        }
        btnTransferToBank.setOnUserClickListener {
            applyFilter("bankAccount")
        }
        btnTransferToCredit.setOnUserClickListener {
            applyFilter("creditWallet")
        }
        btnNetEarning.setOnUserClickListener {
            applyFilter("netEarning")
        }
        btnReferral.setOnUserClickListener {
            applyFilter("referralEarning")
        }
        btnTipAfterRide.setOnUserClickListener {
            applyFilter("tipAfterCompleted")
        }
        btnPayout.setOnUserClickListener {
            applyFilter("payout")
        }
        btnUpdateBalance.setOnUserClickListener {
            applyFilter("updatedBalance")
        }
        btnItemValue.setOnUserClickListener {
            applyFilter("itemValue")
        }
        btnCancel.setOnUserClickListener {
            filterDialog?.cancel()
        }

        filterDialog?.show()
    }

    private fun setupRecyclerView() {
        val rvHistoryList: RecyclerView = requireView().findViewById(ViewIds.rvTransactionHistory)
        // The adapter passes the tapped value to this callback, which copies it as plain text
        // labelled ID and shows the copied message.
        val adapter = TransactionHistoryAdapter(transactions, copyEnabled) {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("ID", it)
            clipboard.setPrimaryClip(clip)
            requireActivity().showInfoRes(R.string.copied, false)
        }
        rvHistoryList.adapter = adapter
        rvHistoryList.layoutManager = LinearLayoutManager(rvHistoryList.context)
        rvHistoryList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Nothing loaded yet
                if (transactions.isEmpty()) return

                val childCount = recyclerView.layoutManager?.childCount
                val totalItemCount = recyclerView.layoutManager?.itemCount
                val firstVisibleItemPosition =
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                if (!isLoading) {
                    // The end is reached when the first visible position plus the visible child
                    // count equals the total. For example, 12 + 8 = 20 with 20 items.
                    if (totalItemCount == childCount?.plus(firstVisibleItemPosition)) {
                        // last item
                        val itemsCount = recyclerView.adapter?.itemCount
                        // Requests another page only if the last fetch filled a whole page. With
                        // offset 0 and 20 items the offset becomes 20; with 15 items nothing more
                        // is requested.
                        if (itemsCount == pageOffset + pageSize) {
                            pageOffset += pageSize
                            // Set before loadMore so that the scroll events that keep arriving do
                            // not issue the same request again.
                            isLoading = true

                            loadMore()
                        }
                    }
                }
            }
        })
    }

    fun loadMore() {
        // Shows the progress view while the next page loads. The offset used is the one already
        // advanced by the scroll listener.
        setVisible(requireView().findViewById(ViewIds.llProgress))
        setInvisible(requireView().findViewById(ViewIds.tvNoResultLM))
        fetchTransactions(filterType)
    }

    fun applyFilter(filter: String) {
        pageOffset = 0
        transactions.clear()
        requireView().findViewById<RecyclerView>(ViewIds.rvTransactionHistory)?.adapter?.notifyDataSetChanged()
        // Cleared so paging can resume under the new filter even if a previous page request never
        // finished.
        isLoading = false
        fetchTransactions(filter)
        // The dialog closes after the request is sent.
        filterDialog?.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
