// Stand-in for the Kotlin Android Extensions synthetics of layout report_frag (the compiler plugin no
// longer exists), used by ReportFragment: each property finds its view by id in the fragment's view
// (requireView()) on every read, and throws if it is not there. res/layout/report_frag.xml declares the
// ids.
package kotlinx.android.synthetic.main.report_frag

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.tabs.TabLayout
import global.taas.wez.driver.R

val Fragment.tvCurrency: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvCurrency)
val Fragment.imgCalendar: ImageView
    get() = ViewCompat.requireViewById<ImageView>(requireView(), R.id.imgCalendar)
val Fragment.imgReload: ImageView
    get() = ViewCompat.requireViewById<ImageView>(requireView(), R.id.imgReload)
val Fragment.tabLayout: TabLayout
    get() = ViewCompat.requireViewById<TabLayout>(requireView(), R.id.tabLayout)
val Fragment.tvEarnings: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvEarnings)
val Fragment.tvTotal: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvTotal)
val Fragment.imgNext: ImageView
    get() = ViewCompat.requireViewById<ImageView>(requireView(), R.id.imgNext)
val Fragment.chart: BarChart
    get() = ViewCompat.requireViewById<BarChart>(requireView(), R.id.chart)
val Fragment.tvReceipt: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvReceipt)
val Fragment.viewReceipt: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.viewReceipt)
val Fragment.tvBookingDetail: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvBookingDetail)
val Fragment.viewBookingDetail: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.viewBookingDetail)
val Fragment.tvSettlement: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvSettlement)
val Fragment.viewSettlement: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.viewSettlement)
val Fragment.tvReferral: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvReferral)
val Fragment.viewReferral: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.viewReferral)
