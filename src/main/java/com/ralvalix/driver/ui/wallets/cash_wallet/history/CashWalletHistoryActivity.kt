/*
 * Hosts the cash wallet history screen by placing an injected TransactionHistoryFragment2 into
 * contentFrame on first creation, with CashWalletHistoryViewModel as the view model class. It has
 * no launcher, so callers build its intent themselves.
 */
package com.ralvalix.driver.ui.wallets.cash_wallet.history

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.CashWalletHistoryViewModel
import unnamed.FragmentHelper
import unnamed.TransactionHistoryFragment2

class CashWalletHistoryActivity : AppActivity2<CashWalletHistoryViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<TransactionHistoryFragment2>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped after recreation, when the restored fragment already fills contentFrame.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addToActivity(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    override val viewModelClass: Class<CashWalletHistoryViewModel> =
        CashWalletHistoryViewModel::class.java

    override val layoutId: Int get() {
        return R.layout.cash_wallet_history_act
    }

}
