/*
 * Hosts the credit wallet transaction history by placing an injected TransactionHistoryFragment
 * inside the generic fragment_container layout on first creation. It offers no launcher helper.
 */
package com.ralvalix.driver.ui.wallets.credit_wallet.history

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.TransactionHistoryFragment
import unnamed.TransactionHistoryViewModel

class TransactionHistoryActivity : AppActivity2<TransactionHistoryViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<TransactionHistoryFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This screen uses flContainer rather than contentFrame, and the id searched and the id
        // added to must both name a view in fragment_container.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            FragmentHelper.addToActivity(this, fragmentProvider?.get() as Fragment, R.id.flContainer)
        }
    }

    override val viewModelClass: Class<TransactionHistoryViewModel> =
        TransactionHistoryViewModel::class.java

    override val layoutId: Int get() {
        return R.layout.fragment_container
    }
}
