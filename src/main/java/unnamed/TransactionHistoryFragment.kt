/*
 * Shows the transaction history as a paged list loaded through the presenter, pageSize items at a
 * time starting at offset. Pages arrive through observed LiveData and are appended to the
 * transactions list that the adapter shares, so each change is followed by notifyDataSetChanged.
 * Scrolling to the end requests the next page. A swipe refresh resets offset and clears the list
 * before reloading from zero. isLoading blocks a second scroll request until a non-empty page
 * arrives.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import global.taas.wez.driver.R
import kotlinx.android.synthetic.main.transaction_history_frag.*
import javax.inject.Inject

class TransactionHistoryFragment @Inject constructor() : BaseAppFragment<TransactionHistoryViewModel>() {

    override val layoutId = R.layout.transaction_history_frag

    private var canCopy = false
    /**
     * Start index of the last requested page. It grows by pageSize with each scroll request and
     * returns to 0 on refresh.
     */
    private var offset: Int = 0
    private var isLoading = false
    private val transactions= mutableListOf<TransactionHistory>()
    private val pageSize = 20

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        applyHeader(header)
        setHasOptionsMenu(true)
        // Read before setupRecyclerView, because the adapter takes this flag only when it is
        // created.
        canCopy = presenter?.isCopyEnabled() ?: false
        setupRecyclerView()
        fetchTransactions()
        presenter?.getTransactionData()?.observe(viewLifecycleOwner) { transactionList ->
            swipeTransactionHistory.isRefreshing = false
            pbTransaction.setInvisible()
            llProgress.setInvisible()
            if (!transactionList.isNullOrEmpty()) {
                // Appends rather than replaces, so earlier pages stay. Only the refresh listener
                // clears the list.
                transactions.addAll(transactionList)
                rvTransactionHistory?.adapter?.notifyDataSetChanged()
                isLoading = false
            } else if (transactions.size <= 0)
                // An empty result with nothing loaded yet shows the empty message. An empty later
                // page leaves the items already shown untouched.
                tvNoTransaction.setVisible()
        }
        presenter?.getErrorData()?.observe(viewLifecycleOwner) {
            swipeTransactionHistory.isRefreshing = false
            llProgress.setInvisible()
            pbTransaction.setInvisible()
            if (transactions.size <= 0) {
                tvNoTransaction.setVisible()
                tvNoTransaction.setText(R.string.no_connection_try_again)
            }
        }
        swipeTransactionHistory.setOnRefreshListener {
            llProgress.setInvisible()
            tvNoTransaction.setInvisible()
            offset= 0
            // Clearing before the reload keeps the new first page from being appended after the
            // old items.
            transactions.clear()
            rvTransactionHistory?.adapter?.notifyDataSetChanged()
            swipeTransactionHistory.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
            presenter!!.loadTransactions(offset, pageSize)
        }
    }

    private fun fetchTransactions() {
        pbTransaction.setVisible()
        presenter?.loadTransactions(offset, pageSize)
    }

    private fun loadNextPage() {
        llProgress.setVisible()
        tvNoResultLM.setInvisible()
        presenter?.loadTransactions(offset, pageSize)
    }

    private fun setupRecyclerView() {
        rvTransactionHistory.adapter = TransactionAdapter(transactions, canCopy) {text ->
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("ID", text)
            clipboard.setPrimaryClip(clip)
            showInfoRes(requireActivity(), R.string.copied, false)
        }
        rvTransactionHistory.layoutManager = LinearLayoutManager(rvTransactionHistory.context)
        rvTransactionHistory.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isAdded) {
                    // An empty list has no end to scroll to, so no page is requested.
                    if (recyclerView.adapter !== null && recyclerView.adapter?.itemCount == 0)
                        return
                    val layoutManager =
                        recyclerView.layoutManager as LinearLayoutManager
                    val visibleItemCount = layoutManager.childCount
                    val totalItemCount = layoutManager.itemCount
                    val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                    // Request the next page once the end is reached and the last page was full
                    if (!isLoading && totalItemCount === visibleItemCount + pastVisibleItems) {
                        // The item count equals offset + pageSize only while every page so far was
                        // full. After two pages of 20 at offset 20, the count 40 matches and
                        // offset becomes 40. If the second page had 15 items, the count 35 would
                        // not match and paging stops.
                        if (recyclerView.adapter != null && recyclerView.adapter!!.itemCount == (offset + pageSize)) {
                            offset += pageSize
                            isLoading = true
                            loadNextPage()
                        }
                    }
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
