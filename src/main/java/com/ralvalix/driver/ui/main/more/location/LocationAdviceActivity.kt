package com.ralvalix.driver.ui.main.more.location

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import unnamed.BookNotifier
import unnamed.FragmentHelper
import unnamed.LocationAdviceFragment
import unnamed.LocationAdviceViewModel
import javax.inject.Inject

/**
 * Hosts a single LocationAdviceFragment in the shared fragment container; the fragment is injected
 * lazily so it is only built when actually needed.
 */
class LocationAdviceActivity : AppActivity2<LocationAdviceViewModel>() {
    @Inject
    @JvmField
    var locationAdviceFragment: Lazy<LocationAdviceFragment>? = null

    override val layoutId = R.layout.fragment_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Check if fragment is already added, else add new fragment
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            // The cast throws if the injected Lazy is null, so injection must happen before this
            // runs.
            val frag = locationAdviceFragment?.get() as Fragment
            FragmentHelper.addFragment(this, frag, R.id.flContainer)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Put the fragment into the container only if none is there yet
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            val frag = locationAdviceFragment?.get() as Fragment
            // Like onCreate, this adds only when the container holds no fragment, so a new intent
            // never places another instance in the container.
            FragmentHelper.addFragment(this, frag, R.id.flContainer)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returning from background, resetting the shown flag each
        // time the screen becomes visible.
        BookNotifier.locationAdviceShown = false
    }

    override val viewModelClass = LocationAdviceViewModel::class.java

}
