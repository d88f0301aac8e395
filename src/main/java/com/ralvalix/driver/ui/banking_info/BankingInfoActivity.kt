/*
 * Hosts the banking-info screen inside the AppActivity2 base, which gets its layout and view model
 * class from the overridden properties. onCreate keeps a fragment that the fragment manager has
 * already restored into the content frame, or adds a new one from the injected provider. Then, for
 * a notification launch that carries a campaign id, it passes that id to the view model.
 */
package com.ralvalix.driver.ui.banking_info

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.BankInfoFragment
import unnamed.BankInfoViewModel
import unnamed.FragmentHelper

class BankingInfoActivity : AppActivity2<BankInfoViewModel>() {

    @JvmField
    @Inject
    var fragmentProvider: Lazy<BankInfoFragment>? = null

    override val layoutId: Int = R.layout.banking_info_act

    override val viewModelClass: Class<BankInfoViewModel>
        get() = BankInfoViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) {
            fragment = fragmentProvider?.get() as Fragment
            FragmentHelper.addFragment(this, fragment, R.id.contentFrame)
        }

        // Opened from a notification: hand the campaign id to the view model
        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val campaignId = intent?.getStringExtra("campaignId")
        // Both checks must pass: a missing flag, a null id or an empty id skips the call.
        if (isFromNotification && !campaignId.isNullOrEmpty()) {
            viewModel?.handleCampaign(campaignId)
        }
    }
}
