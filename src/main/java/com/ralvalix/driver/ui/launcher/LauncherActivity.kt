/*
 * Entry screen on launch: onCreate either finishes at once for a repeat launcher tap on a running
 * task, or registers with ActivityRegistry, asks the view model to fetch remote config and adds
 * the injected launch fragment. onLocationGranted forwards to that fragment.
 */
package com.ralvalix.driver.ui.launcher

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.ActivityRegistry
import unnamed.FragmentHelper
import unnamed.LaunchFragment
import unnamed.LauncherViewModel

/**
 * Launcher
 *
 */
class LauncherActivity : AppActivity2<LauncherViewModel>() {
    final override val layoutId: Int = R.layout.launch_act

    /**
     * Dagger's Lazy builds the fragment on the first get() and returns that same instance
     * afterwards, so onLocationGranted reaches the one added in onCreate.
     */
    @JvmField
    @Inject
    var fragmentProvider: Lazy<LaunchFragment>? = null

    override fun onLocationGranted() {
        // After recreation the restored fragment in the container is the one shown.
        (supportFragmentManager.findFragmentById(R.id.contentFrame) as? LaunchFragment ?: fragmentProvider?.get())?.onLocationGranted()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launcher tap on an already running task only brings that task to front
        if (!isTaskRoot) {
            val intent = intent
            val action = intent.action
            // Only a MAIN action with the LAUNCHER category counts; any other intent reaching a
            // non-root instance goes on with the normal setup.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }
        ActivityRegistry.instance.register(this, registrationKey)
        viewModel!!.fetchRemoteConfig()
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    override val viewModelClass: Class<LauncherViewModel>
        get() = LauncherViewModel::class.java

}
