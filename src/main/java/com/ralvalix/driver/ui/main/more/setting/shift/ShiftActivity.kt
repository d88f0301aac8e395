/*
 * Hosts the shift screen by putting the injected fragment into flContainer of fragment_container,
 * only when that container is empty.
 */
package com.ralvalix.driver.ui.main.more.setting.shift

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import unnamed.FragmentHelper
import unnamed.ShiftFragment
import unnamed.ShiftViewModel
import javax.inject.Inject

class ShiftActivity : AppActivity2<ShiftViewModel>() {


    @Inject
    @JvmField
    var shiftFragment: Lazy<ShiftFragment>? = null


    override val layoutId = R.layout.fragment_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Check if fragment is already added, else add new fragment
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            // Skipped after recreation because the restored fragment already fills flContainer, so
            // the screen never holds two shift fragments.
            FragmentHelper.addFragment(this,
                    shiftFragment?.get() as Fragment,
                    R.id.flContainer)
        }
    }


    override val viewModelClass = ShiftViewModel::class.java
}
