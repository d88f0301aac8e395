// Stand-in for the Kotlin Android Extensions synthetics of layout referral_report_frag (the compiler plugin
// no longer exists), used by ReferralReportFragment: each property finds its view by id in the fragment's
// view (requireView()) on every read, and throws if it is not there. res/layout/referral_report_frag.xml
// declares the ids.
package kotlinx.android.synthetic.main.referral_report_frag

import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import global.taas.wez.driver.R

val Fragment.tvFromDate: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvFromDate)
val Fragment.tvToDate: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvToDate)
val Fragment.tvDistributionDate: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvDistributionDate)
val Fragment.btnView: Button
    get() = ViewCompat.requireViewById<Button>(requireView(), R.id.btnView)
