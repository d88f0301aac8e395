/*
 * Shows earning detail in contentFrame of report_earnings_activity and adds the injected fragment
 * only when the container is empty. createIntent stores the ReportResponse2 as the direct extra
 * "report", while title and iso go into a nested Bundle under "bundle".
 */
package com.ralvalix.driver.ui.main.reports.home.earningdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import unnamed.EarningFragment
import unnamed.EarningViewModel
import unnamed.FragmentHelper
import unnamed.ReportResponse2
import javax.inject.Inject

class EarningActivity : AppActivity2<EarningViewModel>() {

    @Inject
    @JvmField
    var earningFragment: Lazy<EarningFragment>? = null

    override val layoutId = R.layout.report_earnings_activity
    companion object {
        fun createIntent(
            context: Context,
            reportResponse: ReportResponse2,
            title: String,
            iso: String
        ): Intent {
            val intent = Intent(context, EarningActivity::class.java)
            // If this activity is already in the task, CLEAR_TOP clears the activities above it,
            // so the task does not stack repeated earning screens.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Because title and iso sit in a nested Bundle, a reader gets the title through
            // getBundleExtra("bundle") and then getString("title"), not through
            // getStringExtra("title").
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("iso", iso)
            // ReportResponse2 must be Parcelable or Serializable for this putExtra overload.
            intent.putExtra("report", reportResponse)
            intent.putExtra("bundle", bundle)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Check if fragment is already added, else add new fragment
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this,
                    earningFragment?.get() as Fragment,
                    R.id.contentFrame)
        }
    }


    override val viewModelClass = EarningViewModel::class.java
}
