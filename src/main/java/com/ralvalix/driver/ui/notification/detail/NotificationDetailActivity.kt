/*
 * Shows one notification in a fragment inside flContainer. The notification comes either as a
 * Notification2 passed by createIntent or from the view model, which is asked to load one by
 * campaign id. onCreate reads the passed notification, adds the fragment on a fresh start, and
 * then triggers the load when the intent marks a notification origin.
 */
package com.ralvalix.driver.ui.notification.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.Notification2
import unnamed.NotificationDetailFragment
import unnamed.NotificationDetailViewModel

class NotificationDetailActivity : AppActivity2<NotificationDetailViewModel>()
{
    /**
     * Stays null until onCreate runs. It also stays null when the extra is missing or of another
     * type, since the safe cast yields null.
     */
    var notification: Notification2? = null

    @JvmField
    @Inject
    var notificationDetailFragment: Lazy<NotificationDetailFragment>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notification = intent.getSerializableExtra("new_notification") as? Notification2

        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            FragmentHelper.addFragment(this,notificationDetailFragment?.get() as Fragment,R.id.flContainer)
        }

        val isNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val cmpId = intent?.getStringExtra("campaignId")
        // createIntent sets neither of these extras, so its intents never trigger a load. An empty
        // campaign id is skipped too, and a null viewModel silently skips the call.
        if (isNotification && !cmpId.isNullOrEmpty())
        {
            viewModel?.loadNotification(cmpId)
        }
    }

    override val viewModelClass: Class<NotificationDetailViewModel> = NotificationDetailViewModel::class.java
    override val layoutId: Int = R.layout.fragment_container

    companion object {
        fun createIntent(context: Context, notification: Notification2) = Intent(context, NotificationDetailActivity::class.java).putExtra("new_notification", notification)
    }
}
