/*
 * Shows the license-plate screen: it sets the title, then puts the injected fragment into
 * contentFrame of license_plate_act unless that container already holds one.
 */
package com.ralvalix.driver.ui.main.more.setting.license_plate

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import unnamed.FragmentHelper
import unnamed.LicensePlateFragment
import unnamed.LicensePlateViewModel
import javax.inject.Inject

class LicensePlateActivity : AppActivity2<LicensePlateViewModel>() {
    @Inject
    @JvmField
    var licensePlateFragment: Lazy<LicensePlateFragment>? = null

    /**
     * This layout must contain contentFrame, the container id that onCreate checks and fills.
     */
    override val layoutId = R.layout.license_plate_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation, including recreation, while the fragment is added only once.
        setTitle(R.string.license_plate)
        // Check if fragment is already added, else add new fragment
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, licensePlateFragment?.get() as Fragment, R.id.contentFrame)
        }
    }


    override val viewModelClass = LicensePlateViewModel::class.java
}
