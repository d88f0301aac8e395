/*
 * Hosts one settlement-report fragment in contentFrame and is launched through createIntent with a
 * currency. onCreate waits for the base setup, then adds the injected fragment only if the
 * container holds none.
 */
package com.ralvalix.driver.ui.main.reports.settlement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.ReportSettlementFragment
import unnamed.ReportSettlementViewModel

class ReportSettlementActivity : AppActivity2<ReportSettlementViewModel>()
{

    override val layoutId: Int = R.layout.report_settlement_act

    override val viewModelClass: Class<ReportSettlementViewModel> = ReportSettlementViewModel::class.java

    @JvmField
    @Inject
    var reportSettlementFragment: Lazy<ReportSettlementFragment>? = null

    companion object {
        /**
         * Unlike the booking-detail intent, the currency here is non-null, so callers must always
         * supply one.
         */
        fun createIntent(context: Context,currency: String) = Intent(context, ReportSettlementActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("Currency",currency)
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
        {
            // Lazy.get() builds the fragment on its first call. The injected field must already be
            // set here, because a null field makes the cast fail.
            FragmentHelper.addFragment(this,reportSettlementFragment?.get() as Fragment, R.id.contentFrame)
        }
    }
}
