// Stand-in for the Kotlin Android Extensions synthetics of layout intercity_schedule_frag (the compiler
// plugin no longer exists), used by IntercityTripsFragment: each property finds its view by id in the
// fragment's view (requireView()) on every read, and throws if it is not there.
// res/layout/intercity_schedule_frag.xml declares the ids.
package kotlinx.android.synthetic.main.intercity_schedule_frag

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import global.taas.wez.driver.R

val Fragment.swipeRefreshLayout: SwipeRefreshLayout
    get() = ViewCompat.requireViewById<SwipeRefreshLayout>(requireView(), R.id.swipeRefreshLayout)
val Fragment.rvRoute: RecyclerView
    get() = ViewCompat.requireViewById<RecyclerView>(requireView(), R.id.rvRoute)
val Fragment.progress: ProgressBar
    get() = ViewCompat.requireViewById<ProgressBar>(requireView(), R.id.progress)
val Fragment.imvNoRoute: ImageView
    get() = ViewCompat.requireViewById<ImageView>(requireView(), R.id.imvNoRoute)
val Fragment.tvNoRoute: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvNoRoute)
