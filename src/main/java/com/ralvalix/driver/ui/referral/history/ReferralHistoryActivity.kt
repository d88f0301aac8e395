/*
 * Hosts the referral history list, adding the injected ReferralHistoryFragment to contentFrame
 * with Up navigation enabled.
 */
package com.ralvalix.driver.ui.referral.history

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.ReferralHistoryFragment
import unnamed.ReferralHistoryViewModel
import unnamed.addFragment

class ReferralHistoryActivity : AppActivity2<ReferralHistoryViewModel>() {

    private val layoutRes = R.layout.referral_history_act

    @Inject
    @JvmField
    var historyFragment: Lazy<ReferralHistoryFragment>? = null

    override val layoutId: Int get() {
        return layoutRes
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)

        // Adds only when nothing was restored, so recreation keeps the existing fragment instead
        // of stacking a second one; the lazy instance is built only on this path.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            addFragment(historyFragment?.get() as Fragment, R.id.contentFrame)
        }
    }

    override val viewModelClass: Class<ReferralHistoryViewModel> get() {
        return ReferralHistoryViewModel::class.java
    }
}
