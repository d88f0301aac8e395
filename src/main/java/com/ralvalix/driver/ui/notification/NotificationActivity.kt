/*
 * Shows the notification list by adding the injected fragment to flContainer in the shared
 * fragment_container layout. The add happens only on a fresh start, so a fragment restored by the
 * FragmentManager is not duplicated.
 */
package com.ralvalix.driver.ui.notification

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.NotificationFragment
import unnamed.NotificationViewModel

class NotificationActivity : AppActivity2<NotificationViewModel>()
{

    @JvmField
    @Inject
    var notificationFragment: Lazy<NotificationFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            FragmentHelper.addFragment(this,notificationFragment?.get() as Fragment,R.id.flContainer)
        }
    }
    override val viewModelClass: Class<NotificationViewModel> = NotificationViewModel::class.java

    override val layoutId: Int = R.layout.fragment_container
}
