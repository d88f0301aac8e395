// Stand-in for the Kotlin Android Extensions synthetics of layout notification_frag (the compiler plugin no
// longer exists), used by NotificationFragment: each property finds its view by id in the fragment's view
// (requireView()) on every read, and throws if it is not there. res/layout/notification_frag.xml declares
// the ids.
package kotlinx.android.synthetic.main.notification_frag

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
val Fragment.swipeRefresh: SwipeRefreshLayout
    get() = ViewCompat.requireViewById<SwipeRefreshLayout>(requireView(), R.id.swipeRefresh)
val Fragment.rvNotification: RecyclerView
    get() = ViewCompat.requireViewById<RecyclerView>(requireView(), R.id.rvNotification)
val Fragment.pbNotification: ProgressBar
    get() = ViewCompat.requireViewById<ProgressBar>(requireView(), R.id.pbNotification)
val Fragment.pbNotificationLM: ProgressBar
    get() = ViewCompat.requireViewById<ProgressBar>(requireView(), R.id.pbNotificationLM)
val Fragment.tvNoNotification: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvNoNotification)
