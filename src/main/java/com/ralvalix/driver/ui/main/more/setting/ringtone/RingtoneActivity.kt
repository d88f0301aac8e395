/*
 * Hosts the ringtone screen by putting the injected fragment into contentFrame of ringtone_act.
 * Its type argument and viewModelClass are RingtonePresenter.
 */
package com.ralvalix.driver.ui.main.more.setting.ringtone

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import unnamed.FragmentHelper
import unnamed.RingtoneFragment
import unnamed.RingtonePresenter
import javax.inject.Inject

class RingtoneActivity : AppActivity2<RingtonePresenter>() {

    @Inject
    @JvmField
    var ringtoneFragment: Lazy<RingtoneFragment>? = null

    override val layoutId = R.layout.ringtone_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Check if fragment is already added, else add new fragment
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            // The lazy provider is asked for a fragment only when the container is empty, so a
            // recreated activity keeps the fragment it restored.
            FragmentHelper.addFragment(this, ringtoneFragment?.get() as Fragment, R.id.contentFrame)
        }
    }


    /**
     * Names the same class as the type argument given to AppActivity2.
     */
    override val viewModelClass = RingtonePresenter::class.java
}
