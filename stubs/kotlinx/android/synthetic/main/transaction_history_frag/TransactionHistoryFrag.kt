// Stand-in for the Kotlin Android Extensions synthetics of layout transaction_history_frag (the compiler
// plugin no longer exists), used by TransactionHistoryFragment: each property finds its view by id in the
// fragment's view (requireView()) on every read, and throws if it is not there.
// res/layout/transaction_history_frag.xml declares the ids.
package kotlinx.android.synthetic.main.transaction_history_frag

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvalix.driver.Header
import global.taas.wez.driver.R

val Fragment.header: Header
    get() = ViewCompat.requireViewById<Header>(requireView(), R.id.header)
val Fragment.swipeTransactionHistory: SwipeRefreshLayout
    get() = ViewCompat.requireViewById<SwipeRefreshLayout>(requireView(), R.id.swipeTransactionHistory)
val Fragment.rvTransactionHistory: RecyclerView
    get() = ViewCompat.requireViewById<RecyclerView>(requireView(), R.id.rvTransactionHistory)
val Fragment.pbTransaction: ProgressBar
    get() = ViewCompat.requireViewById<ProgressBar>(requireView(), R.id.pbTransaction)
val Fragment.llProgress: LinearLayout
    get() = ViewCompat.requireViewById<LinearLayout>(requireView(), R.id.llProgress)
val Fragment.tvNoResultLM: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvNoResultLM)
val Fragment.tvNoTransaction: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvNoTransaction)
