/*
 * Hosts FleetFragment, taken from a lazy injected provider, in the contentFrame container of the
 * fleetcode_act layout.
 */
package com.ralvalix.driver.ui.fleetinfo

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.FleetFragment
import unnamed.FleetViewModel
import unnamed.FragmentHelper

class FleetActivity : AppActivity2<FleetViewModel>() {

    @Inject @JvmField var fragmentProvider: dagger.Lazy<FleetFragment>? = null
    override val layoutId = R.layout.fleetcode_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Skipping the add when the frame already holds a fragment keeps the restored instance
        // after recreation instead of adding a duplicate.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragmentToActivity(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }


    override val viewModelClass = FleetViewModel::class.java
}
