/*
 * Hosts the injected schedule fragment in contentFrame with the up button enabled. createIntent is
 * the entry point and stores an optional route under the key routeModel.
 */
package com.ralvalix.driver.ui.schedule

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.model.RouteModel
import unnamed.FragmentHelper
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject

class ScheduleActivity : AppActivity2<ScheduleViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<ScheduleFragment>? = null

    override val layoutId: Int = R.layout.schedule_act

    override val viewModelClass = ScheduleViewModel::class.java


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true);

        // The null check keeps a single fragment in contentFrame: on recreation the fragment
        // manager brings back the old one, so only a first start adds a new one.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }


    companion object IntentFactory {
        fun createIntent(
            context: Context,
            routeModel: RouteModel?
        ): Intent {

            // A null routeModel is still put under the key, so whoever reads that key gets null
            // back.
            return Intent(context, ScheduleActivity::class.java)
                .putExtra("routeModel", routeModel)
        }
    }

}
