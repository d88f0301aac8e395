/*
 * Hosts the preferred screens in one contentFrame, switching between PreferredFragment and
 * CreateRouteFragment as the view model's screenState changes. onCreate registers the screenState
 * observer before it checks for an initial fragment. Back presses, including the toolbar Up
 * button, consult screenState, so the nested state goes through viewModel.navigateBack() instead
 * of finishing the activity.
 */
package com.ralvalix.driver.ui.preferred

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.CreateRouteFragment
import unnamed.PreferredFragment
import unnamed.PreferredViewModel
import unnamed.addFragment

class PreferredActivity : AppActivity2<PreferredViewModel>() {

    @Inject
    @JvmField
    var defaultFragment: Lazy<PreferredFragment>? = null

    override val viewModelClass: Class<PreferredViewModel> get() {
        return PreferredViewModel::class.java
    }

    override val layoutId: Int get() {
        return R.layout.preferred_act
    }

    override fun onBackPressed() {
        // state 1 shows the nested screen, so back first returns from it
        if (viewModel!!.screenState.value != 1) {
            super.onBackPressed()
        } else {
            viewModel!!.navigateBack()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // LiveData replays its current value on (re)creation, so 0 or 1 adds the matching
        // fragment only when contentFrame does not already show one; other values add nothing.
        viewModel!!.screenState.observe(this) {
            val current = supportFragmentManager.findFragmentById(R.id.contentFrame)
            when (it) {
                0 -> if (current !is PreferredFragment) addFragment(PreferredFragment(), R.id.contentFrame)
                1 -> if (current !is CreateRouteFragment) addFragment(CreateRouteFragment(), R.id.contentFrame)
            }
        }
        // Covers a fresh launch, when nothing has been restored into contentFrame; after
        // recreation the restored fragment stays and no duplicate is added.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(defaultFragment?.get() as Fragment, R.id.contentFrame)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar Up button reuses onBackPressed, so it follows the same screenState rule as
        // the system back key.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
