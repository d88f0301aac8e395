/*
 * Shows a feed item's detail only for a logged-in user; otherwise it opens LauncherActivity and
 * finishes itself. For a logged-in user it hosts FeedDetailFragment, calls
 * startServiceIfNotRunning and handles notification campaign extras. Later intents delivered to
 * the running instance can trigger a share.
 */
package com.ralvalix.driver.ui.feed_detail

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.ui.launcher.LauncherActivity
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.FeedDetailFragment
import unnamed.FeedDetailViewModel
import unnamed.FragmentHelper
import unnamed.ShareModel

class FeedDetailActivity : AppActivity2<FeedDetailViewModel>() {

    @Inject @JvmField var fragmentProvider: dagger.Lazy<FeedDetailFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewModel is dereferenced with !!, so the base class must have created it during
        // super.onCreate.
        if (viewModel!!.isLoggedIn()) {
            if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
                FragmentHelper.addFragmentToActivity(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
            }
            startServiceIfNotRunning()
            val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
            val campaignId = intent?.getStringExtra("campaignId")
            if (isFromNotification && campaignId.isNullOrEmpty().not())
                viewModel?.handleNotificationCampaign(campaignId)
        } else {
            val intent = Intent(this.applicationContext, LauncherActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only a ShareModel triggers sharing; a missing extra or one of another type gives null
        // and is ignored. The intent property still holds the launch intent, since setIntent is
        // not called.
        val shareModel = intent?.getSerializableExtra("shareModel") as? ShareModel
        shareModel?.let {
            viewModel!!.share(shareModel, this)
        }
    }

    override val viewModelClass = FeedDetailViewModel::class.java
    override val layoutId = R.layout.feed_detail_act

    companion object
}
