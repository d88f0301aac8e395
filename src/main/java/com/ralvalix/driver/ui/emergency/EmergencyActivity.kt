/*
 * Hosts the emergency screen's fragment in contentFrame and, when opened from a notification,
 * passes the campaign id to the view model.
 */
package com.ralvalix.driver.ui.emergency

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.EmergencyFragment
import unnamed.EmergencyViewModel
import unnamed.FragmentHelper

class EmergencyActivity : AppActivity2<EmergencyViewModel>() {

    @Inject @JvmField var fragmentProvider: dagger.Lazy<EmergencyFragment>? = null
    override val layoutId = R.layout.emergency_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragmentToActivity(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val campaignId = intent?.getStringExtra("campaignId")
        // Both conditions must hold. A notification launch whose campaignId is null or "" is
        // skipped, and a missing intent counts as not from a notification.
        if (isFromNotification && campaignId.isNullOrEmpty().not())
            viewModel?.handleNotificationCampaign(campaignId)
    }



    override val viewModelClass = EmergencyViewModel::class.java
}
