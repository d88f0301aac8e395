/*
 * Cash wallet screen: on first creation it places an injected CashWalletFragment in contentFrame,
 * and the two overrides give AppActivity2 the layout and view model class. createIntent carries an
 * optional balance under the key CashWalletBalance.
 */
package com.ralvalix.driver.ui.wallets.cash_wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.CashWalletFragment
import unnamed.CashWalletViewModel
import unnamed.FragmentHelper
import unnamed.WalletBalanceResponse

class CashWalletActivity : AppActivity2<CashWalletViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<CashWalletFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addToActivity(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    override val viewModelClass: Class<CashWalletViewModel> =
        CashWalletViewModel::class.java

    override val layoutId: Int get() {
        return R.layout.cash_wallet_act
    }


    companion object Launcher {

        fun createIntent(context: Context, cashWalletBalance: WalletBalanceResponse?): Intent {
            return Intent(context, CashWalletActivity::class.java).apply {
                putExtra("CashWalletBalance", cashWalletBalance)
                // CLEAR_TOP makes a launch close any activities stacked above an existing
                // CashWalletActivity in the task, instead of piling another one on top.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
    }
}
