/*
 * Hosts the injected signature fragment in contentFrame without enabling the up button.
 * createIntent builds a plain explicit intent with no extras or flags.
 */
package com.ralvalix.driver.ui.signature

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import unnamed.FragmentHelper
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject

class SignatureActivity : AppActivity2<SignatureViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<SignatureFragment>? = null

    override val layoutId: Int = R.layout.signature_act

    override val viewModelClass = SignatureViewModel::class.java


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            // The fragment is added only on a first start with an empty contentFrame, because the
            // fragment manager puts a restored fragment back on recreation.
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    companion object IntentFactory {

        fun createIntent(
            context: Context,
        ): Intent {
            return Intent(context, SignatureActivity::class.java)
        }


    }

}
