/*
 * Shows the fare detail for one report filter. createIntent stores the filter in the intent, and
 * ReportFareDetailModule reads it back for injection. onCreate puts the injected
 * ReportFareDetailFragment into the content frame unless the frame already holds a restored one.
 * The intent must carry the filter before the fragment's dependencies are built.
 */
package com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import dagger.Module
import dagger.Provides
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.ReportFareDetailFragment
import unnamed.ReportFareDetailViewModel
import unnamed.ReportFilter

/** The booking report's tickets and totals for one [ReportFilter], opened by BookingReportFragment. */
class ReportFareDetailActivity : AppActivity2<ReportFareDetailViewModel>() {

    @Inject
    @JvmField
    var fareDetailFragment: Lazy<ReportFareDetailFragment>? = null

    override val layoutId = R.layout.report_fare_detail_act

    override val viewModelClass = ReportFareDetailViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The frame is empty only on the first creation; a restored fragment stays, and the lazy
        // provider is left unused.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fareDetailFragment?.get() as Fragment, R.id.contentFrame)
        }
    }

    companion object {
        /** The filter travels under the "ReportFilter" extra. */
        fun createIntent(context: Context, filter: ReportFilter): Intent =
            Intent(context, ReportFareDetailActivity::class.java).putExtra("ReportFilter", filter)
    }
}

/** Gives the fragment the filter its activity was started with. */
@Module
object ReportFareDetailModule {
    /**
     * An intent without the "ReportFilter" extra makes this cast throw, so the activity has to be
     * started through createIntent.
     */
    @Provides
    fun reportFilter(activity: ReportFareDetailActivity): ReportFilter =
        activity.intent.getSerializableExtra("ReportFilter") as ReportFilter
}
