/*
 * Hosts HistoryFragment in contentFrame. It adds the fragment at creation and again when a new
 * intent reaches an existing instance whose frame is empty. createIntent builds the launch intent
 * with FLAG_ACTIVITY_CLEAR_TOP and no extras.
 */
package com.ralvalix.driver.ui.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.HistoryFragment
import unnamed.HistoryViewModel

class HistoryActivity : AppActivity2<HistoryViewModel>() {

    @Inject @JvmField var fragmentProvider: dagger.Lazy<HistoryFragment>? = null
    override val layoutId = R.layout.history_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A fresh start finds an empty frame and adds the fragment, while after recreation the
        // restored fragment is kept. A null from the provider fails the cast to Fragment.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragmentToActivity(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // As in onCreate, the empty-frame check keeps the attached fragment when a new intent
        // is delivered to the existing instance.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragmentToActivity(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }


    override val viewModelClass = HistoryViewModel::class.java

    companion object IntentFactory {
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, HistoryActivity::class.java)
            // Assigning flags replaces any set earlier. CLEAR_TOP removes activities above an
            // existing instance in the task.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }
}
