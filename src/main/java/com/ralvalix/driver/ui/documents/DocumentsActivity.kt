/*
 * Hosts the documents screen inside the AppActivity2 base. onCreate adds the injected
 * DocumentsFragment only when the content frame holds no fragment, so a restored one is kept. When
 * the launch intent marks a notification origin and carries a non-empty campaign id, that id goes
 * to the view model's handleCampaign; otherwise the view model is not told.
 */
package com.ralvalix.driver.ui.documents

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.DocumentsFragment
import unnamed.DocumentsViewModel
import unnamed.FragmentHelper

class DocumentsActivity : AppActivity2<DocumentsViewModel>() {

    @JvmField
    @Inject
    var fragmentProvider: Lazy<DocumentsFragment>? = null

    override val layoutId: Int = R.layout.documents_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) {
            fragment = fragmentProvider?.get() as Fragment
            FragmentHelper.addFragment(this, fragment, R.id.contentFrame)
        }

        // Opened from a notification: hand the campaign id to the view model
        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val campaignId = intent?.getStringExtra("campaignId")
        if (isFromNotification && !campaignId.isNullOrEmpty()) {
            viewModel?.handleCampaign(campaignId)
        }
    }

    override val viewModelClass: Class<DocumentsViewModel>
        get() = DocumentsViewModel::class.java
}
