/*
 * Hosts the injected server fragment in the flContainer view of the fragment_container layout. It
 * has no intent factory and does not enable the up button.
 */
package com.ralvalix.driver.ui.server

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import unnamed.FragmentHelper
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject

class ServerActivity : AppActivity2<ServerViewModel>() {
    @Inject
    @JvmField
    var fragmentProvider: Lazy<ServerFragment>? = null

    override val viewModelClass: Class<ServerViewModel> get() {
        return ServerViewModel::class.java
    }

    override val layoutId = R.layout.fragment_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The guard checks flContainer, the same id the fragment is added to, so a restored
        // fragment is not duplicated after recreation.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.flContainer)
        }
    }

}
