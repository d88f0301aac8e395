/*
 * Hosts the injected schedule-detail fragment in contentFrame with the up button enabled.
 * createIntent identifies the trip by id and adds an integer from value as extras.
 */
package com.ralvalix.driver.ui.schedule_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import unnamed.FragmentHelper
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.ScheduleDetailFragment
import unnamed.ScheduleDetailViewModel

class ScheduleDetailActivity : AppActivity2<ScheduleDetailViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<ScheduleDetailFragment>? = null

    override val layoutId: Int = R.layout.schedule_detail_act

    override val viewModelClass = ScheduleDetailViewModel::class.java


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true);

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            // The provider's get() runs only when contentFrame has no fragment. If
            // fragmentProvider was never injected, casting its null result to Fragment throws.
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    companion object IntentFactory {
        fun createIntent(
            context: Context,
            tripId: String,
            from: Int
        ): Intent {
            // tripId is stored as a String and from as an int, so the extras must be read back
            // with these same keys and types.
            return Intent(context, ScheduleDetailActivity::class.java)
                .putExtra("tripId", tripId)
                .putExtra("from", from)
        }
    }
}
