/*
 * Credit wallet screen: onCreate first calls startServiceIfNotRunning, then attaches an injected
 * CreditWalletFragment to contentFrame if none is there. Its layout is more_wallet_act.
 * createIntent stores an optional CreditWalletBalance under the key of the same name, with
 * CLEAR_TOP set.
 */
package com.ralvalix.driver.ui.wallets.credit_wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.CreditWalletBalance
import unnamed.CreditWalletFragment
import unnamed.CreditWalletViewModel
import unnamed.FragmentHelper

class CreditWalletActivity : AppActivity2<CreditWalletViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<CreditWalletFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every onCreate, recreations included, and before the fragment check, so it is
        // reached even when the fragment is restored rather than added.
        startServiceIfNotRunning()
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper
                .addToActivity(this@CreditWalletActivity, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    override val viewModelClass: Class<CreditWalletViewModel> = CreditWalletViewModel::class.java

    override val layoutId: Int get() {
        return R.layout.more_wallet_act
    }

    companion object Launcher {

        fun createIntent(context: Context, creditWalletBalance: CreditWalletBalance?): Intent {
            return Intent(context, CreditWalletActivity::class.java).apply {
                putExtra("CreditWalletBalance", creditWalletBalance)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
    }

}
