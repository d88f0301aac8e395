/*
 * Shows one injected fragment in the contentFrame container and gives AppActivity2 its layout and
 * view model class. Callers build the launching intent with createIntent, which carries the report
 * parameters as an extra.
 */
package com.ralvalix.driver.ui.referral.report_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import unnamed.ReferralReportParams
import unnamed.FragmentHelper
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject

class ReferralReportDetailActivity : AppActivity2<ReferralReportDetailViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<ReferralReportDetailFragment>? = null

    override val layoutId: Int = R.layout.referral_report_detail_act

    override val viewModelClass = ReferralReportDetailViewModel::class.java


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)

        // The fragment is added only when contentFrame is empty, because after recreation the
        // fragment manager restores the earlier one. fragmentProvider must already be injected,
        // since casting a null result to Fragment throws.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    companion object IntentFactory {
        fun createIntent(
            context: Context,
            intentReferralReport: ReferralReportParams
        ): Intent {
            return Intent(context, ReferralReportDetailActivity::class.java).apply {
                // If this activity is already in the task, CLEAR_TOP closes every activity above
                // it rather than stacking another copy on top.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("intentReferralReport", intentReferralReport)
            }

        }
    }
}
