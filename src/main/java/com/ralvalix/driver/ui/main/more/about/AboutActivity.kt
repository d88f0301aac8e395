/*
 * Hosts the about screen: onCreate puts the injected AboutFragment into flContainer of the shared
 * fragment_container layout, and AboutViewModel is the view model type.
 */
package com.ralvalix.driver.ui.main.more.about

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.AboutFragment
import unnamed.AboutViewModel
import unnamed.FragmentHelper

/**
 * Hosts the about fragment in a plain fragment container.
 *
 */
class AboutActivity: AppActivity2<AboutViewModel>() {

    @JvmField
    @Inject
    var fragmentProvider: Lazy<AboutFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This check keeps a fragment restored after recreation instead of adding a second one on
        // top of it.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.flContainer)
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_container

    override val viewModelClass: Class<AboutViewModel>
        get() = AboutViewModel::class.java

}
