/*
 * Withdraw screen: on first creation it attaches an injected WithdrawFragment to contentFrame.
 * createIntent passes an optional wallet balance under the key WalletBalanceResponse, with
 * CLEAR_TOP set. The layout id is kept in a JVM field that layoutId reads back.
 */
package com.ralvalix.driver.ui.withdraw

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.WalletBalanceResponse
import unnamed.WithdrawViewModel
import unnamed.WithdrawFragment

class WithDrawActivity : AppActivity2<WithdrawViewModel>() {
    @Inject
    @JvmField
    var fragmentProvider: Lazy<WithdrawFragment>? = null

    /**
     * JvmField exposes this as a plain Java field, and layoutId returns this value, so changing it
     * changes the layout the activity reports.
     */
    @JvmField
    val layoutRes = R.layout.withdraw_act


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addToActivity(this@WithDrawActivity, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    override val layoutId: Int get() = layoutRes

    override val viewModelClass: Class<WithdrawViewModel> = WithdrawViewModel::class.java

    companion object Launcher {

        fun createIntent(context: Context, walletBalance: WalletBalanceResponse?): Intent {
            return Intent(context, WithDrawActivity::class.java).apply {
                putExtra("WalletBalanceResponse", walletBalance)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
    }
}
