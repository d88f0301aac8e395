/*
 * Shows the messages screen for an optional booking id, hosting the injected messages fragment in
 * contentFrame. onCreate runs the base setup, calls the inherited service check and enables the up
 * arrow, all before the fragment is added on a fresh start.
 */
package com.ralvalix.driver.ui.messages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.MessagesFragment
import unnamed.MessagesViewModel

class MessagesActivity : AppActivity2<MessagesViewModel>()
{

    @JvmField
    @Inject
    var messagesFragment: Lazy<MessagesFragment>? = null

    override val layoutId: Int = R.layout.messages_act

    override val viewModelClass: Class<MessagesViewModel> = MessagesViewModel::class.java

    companion object {
        /**
         * The bookId extra is written even when null. CLEAR_TOP brings an existing instance
         * forward instead of stacking another.
         */
        fun createIntent(context: Context, bookId: String?) = Intent(context, MessagesActivity::class.java).putExtra("bookId", bookId).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        startServiceIfNotRunning()

        enableHomeAsUp(true)

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null)
        {
            FragmentHelper.addFragment(this,messagesFragment?.get() as Fragment,R.id.contentFrame)
        }
    }
}
