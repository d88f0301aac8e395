// Stand-in for the Kotlin Android Extensions synthetics of layout report_booking_detail_frag (the compiler
// plugin no longer exists), used by BookingReportFragment: each property finds its view by id in the
// fragment's view (requireView()) on every read, and throws if it is not there.
// res/layout/report_booking_detail_frag.xml declares the ids.
package kotlinx.android.synthetic.main.report_booking_detail_frag

import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import global.taas.wez.driver.R

val Fragment.tvPaymentType: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvPaymentType)
val Fragment.tvFromDate: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvFromDate)
val Fragment.tvToDate: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvToDate)
val Fragment.btnView: Button
    get() = ViewCompat.requireViewById<Button>(requireView(), R.id.btnView)
