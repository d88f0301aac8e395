/*
 * Hosts the referral report screen, adding the injected ReferralReportFragment to an empty
 * contentFrame with Up navigation enabled; createIntent builds the launch intent carrying a
 * currency.
 */
package com.ralvalix.driver.ui.referral.report

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.ReferralReportFragment
import unnamed.ReferralReportViewModel
import unnamed.addFragment

class ReferralReportActivity : AppActivity2<ReferralReportViewModel>() {

    private val layoutRes = R.layout.referral_report_act

    @Inject
    @JvmField
    var reportFragment: Lazy<ReferralReportFragment>? = null

    override val layoutId: Int get() {
        return layoutRes
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(reportFragment?.get() as Fragment, R.id.contentFrame)
        }
    }

    override val viewModelClass: Class<ReferralReportViewModel> get() {
        return ReferralReportViewModel::class.java
    }

    companion object {
        /**
         * With FLAG_ACTIVITY_CLEAR_TOP, an existing ReferralReportActivity in the task has the
         * activities above it cleared. Because SINGLE_TOP is not set, that instance is finished
         * and relaunched with this intent. The currency travels under the "Currency" key.
         */
        fun createIntent(context: Context, currency: String): Intent {
            val intent = Intent(context, ReferralReportActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("Currency", currency)
            }
            return intent
        }
    }
}
