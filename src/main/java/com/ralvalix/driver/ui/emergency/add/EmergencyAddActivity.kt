/*
 * Hosts EmergencyAddFragment in contentFrame. createIntent builds the launch intent with an
 * EmergencyContact under the "contact" extra.
 */
package com.ralvalix.driver.ui.emergency.add

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.EmergencyAddFragment
import unnamed.EmergencyAddViewModel
import unnamed.EmergencyContact
import unnamed.FragmentHelper

class EmergencyAddActivity : AppActivity2<EmergencyAddViewModel>() {

    @Inject @JvmField var fragmentProvider: dagger.Lazy<EmergencyAddFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on a fresh start, because after recreation the restored one
        // already fills the frame. A null from the provider fails the cast to Fragment, so
        // injection must have run before this.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragmentToActivity(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    override val viewModelClass = EmergencyAddViewModel::class.java
    override val layoutId = R.layout.emergency_add_act

    companion object IntentFactory {
        fun createIntent(context: Context, emergencyContact: EmergencyContact): Intent {
            val intent = Intent(context, EmergencyAddActivity::class.java)
            // putExtra needs EmergencyContact to be Parcelable or Serializable, and the reader
            // must use the same "contact" key.
            intent.putExtra("contact", emergencyContact)
            return intent
        }
    }
}
