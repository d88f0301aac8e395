/*
 * Hosts one booking-report fragment in the contentFrame container. createIntent builds the
 * launching intent with an optional currency, and onCreate adds the injected fragment once the
 * base setup is done.
 */
package com.ralvalix.driver.ui.main.reports.report_booking_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.BookingReportFragment
import unnamed.FragmentHelper
import unnamed.ReportBookingDetailViewModel

class ReportBookingDetailActivity : AppActivity2<ReportBookingDetailViewModel>()
{
    override val layoutId = R.layout.report_booking_detail_act
    override val viewModelClass: Class<ReportBookingDetailViewModel> = ReportBookingDetailViewModel::class.java
    @JvmField
    @Inject
    var bookingReportFragment: Lazy<BookingReportFragment>? = null

    companion object {
        /**
         * CLEAR_TOP reuses an instance already in the task and drops the activities above it.
         */
        fun createIntent(context: Context,currency: String?) = Intent(context, ReportBookingDetailActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("Currency",currency)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A recreated activity gets its old fragment back from the FragmentManager, so adding only
        // into an empty container avoids a duplicate.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this,bookingReportFragment?.get() as Fragment,R.id.contentFrame)
        }
    }
}
