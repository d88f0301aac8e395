/*
 * Shows the wallet list and, when it is opened from a notification that names a campaign, asks its
 * view model to load that campaign. onCreate attaches an injected ListWalletsFragment to
 * contentFrame once, then reads the two notification extras. createIntent packs an optional wallet
 * balance under the key WalletBalanceResponse.
 */
package com.ralvalix.driver.ui.wallets

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.ListWalletsFragment
import unnamed.ListWalletsViewModel
import unnamed.WalletBalanceResponse

class ListWalletsActivity : AppActivity2<ListWalletsViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<ListWalletsFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addToActivity(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val campaignId = intent?.getStringExtra("campaignId")
        // Both conditions must hold, so is_from_notification true with an empty campaignId skips
        // the load. This step has no container check like the fragment step, so a recreation from
        // the same intent calls loadCampaign again.
        if (isFromNotification && !campaignId.isNullOrEmpty()) {
            viewModel?.loadCampaign(campaignId)
        }
    }

    override val viewModelClass: Class<ListWalletsViewModel> =
        ListWalletsViewModel::class.java

    override val layoutId: Int get() {
        return R.layout.list_wallets_act
    }


    companion object Launcher {

        fun createIntent(context: Context, walletBalance: WalletBalanceResponse?): Intent {
            return Intent(context, ListWalletsActivity::class.java).apply {
                putExtra("WalletBalanceResponse", walletBalance)
                // With CLEAR_TOP, if a ListWalletsActivity is already in the task, the activities
                // above it are closed rather than a new copy being stacked.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
    }
}
