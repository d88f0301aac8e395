/*
 * Hosts the referral screen. It enables Up navigation and adds the injected ReferralFragment when
 * contentFrame is empty. When launched from a notification that carries a campaign id, it asks the
 * view model to open that campaign.
 */
package com.ralvalix.driver.ui.referral

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.ReferralFragment
import unnamed.ReferralViewModel
import unnamed.addFragment

class ReferralActivity : AppActivity2<ReferralViewModel>() {

    private val layoutRes = R.layout.referral_act

    @Inject
    @JvmField
    var fragment: Lazy<ReferralFragment>? = null

    override val layoutId: Int get() {
        return layoutRes
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(fragment?.get() as Fragment, R.id.contentFrame)
        }

        // Both conditions must hold: the flag is true and the campaign id is non-empty. A null
        // intent makes isFromNotification null, which fails the == true check.
        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false)
        val campaignId = intent?.getStringExtra("campaignId")
        if (isFromNotification == true && !campaignId.isNullOrEmpty()) {
            viewModel?.openCampaign(campaignId)
        }
    }

    override val viewModelClass: Class<ReferralViewModel> get() {
        return ReferralViewModel::class.java
    }
}
