/*
 * Hosts EventsFragment in contentFrame. For a launch from a notification that carries a campaign
 * id, it hands that id to the view model after the fragment is in place.
 */
package com.ralvalix.driver.ui.events

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.EventsFragment
import unnamed.EventsViewModel
import unnamed.FragmentHelper

class EventsActivity : AppActivity2<EventsViewModel>() {

    @Inject @JvmField var fragmentProvider: dagger.Lazy<EventsFragment>? = null
    override val layoutId = R.layout.events_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragmentToActivity(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val campaignId = intent?.getStringExtra("campaignId")
        // A campaign id of null or "" skips the call even when is_from_notification is true. The
        // flag defaults to false when absent.
        if (isFromNotification && campaignId.isNullOrEmpty().not())
            viewModel?.handleNotificationCampaign(campaignId)
    }


    override val viewModelClass = EventsViewModel::class.java
}
