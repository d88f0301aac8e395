/*
 * Hosts the change-password screen and carries one flag through it. onCreate adds the injected
 * fragment when the content frame is empty, then reads isShow from the launch intent that
 * createIntent builds. On back press the flag is posted to the event bus as a ShowPasswordEvent
 * before the base back handling runs.
 */
package com.ralvalix.driver.ui.change_password

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.ChangePasswordFragment
import unnamed.ChangePasswordViewModel
import unnamed.FragmentHelper
import unnamed.ShowPasswordEvent

class ChangePasswordActivity : AppActivity2<ChangePasswordViewModel>() {

    @JvmField
    @Inject
    var fragmentProvider: Lazy<ChangePasswordFragment>? = null

    private var isShow = false

    override val layoutId: Int = R.layout.change_password_act

    override val viewModelClass: Class<ChangePasswordViewModel>
        get() = ChangePasswordViewModel::class.java

    override fun onBackPressed() {
        bus.post(ShowPasswordEvent(isShow))
        super.onBackPressed()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) {
            fragment = fragmentProvider?.get() as Fragment
            FragmentHelper.addFragment(this, fragment, R.id.contentFrame)
        }
        // Without an intent, isShow keeps its false default, and a missing extra also gives false.
        intent ?: return
        isShow = intent.getBooleanExtra("isShow",false)
    }

    companion object {

        fun createIntent(context: Context, isShow: Boolean): Intent {
            return Intent(context, ChangePasswordActivity::class.java)
                .putExtra("isShow", isShow)
        }
    }

}
