/*
 * Hosts the settings screen in a single fragment container. When a notification starts it with a
 * non-empty campaignId, it passes that id to the view model's openCampaign.
 */
package com.ralvalix.driver.ui.main.more.setting

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import unnamed.FragmentHelper
import unnamed.SettingFragment
import unnamed.SettingViewModel
import javax.inject.Inject

class SettingActivity : AppActivity2<SettingViewModel>() {
    @Inject
    @JvmField
    var settingFragment: Lazy<SettingFragment>? = null

    override val layoutId = R.layout.fragment_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Check if fragment is already added, else add new fragment
        var frag = supportFragmentManager.findFragmentById(R.id.flContainer) as Fragment?
        if (frag == null) {
            frag = settingFragment?.get() as Fragment
            FragmentHelper.addFragment(this, frag, R.id.flContainer)
        }
        // For example, is_from_notification=true with campaignId "" skips openCampaign, because
        // isNullOrEmpty treats an empty string like null.
        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val openThisCampaignId = intent?.getStringExtra("campaignId")
        if (isFromNotification && !openThisCampaignId.isNullOrEmpty()) {
            viewModel?.openCampaign(openThisCampaignId)
        }
    }


    override val viewModelClass = SettingViewModel::class.java
}
