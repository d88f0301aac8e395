/*
 * Hosts the profile screen in a single fragment container and, when launched from a notification
 * that carries a campaign id, asks the view model to open that campaign. The fragment is added
 * only when the container is empty, so after recreation the restored fragment stays.
 */
package com.ralvalix.driver.ui.main.more.profile

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import unnamed.FragmentHelper
import unnamed.ProfileFragment
import unnamed.ProfileViewModel
import javax.inject.Inject

class ProfileActivity : AppActivity2<ProfileViewModel>() {
    @Inject
    @JvmField
    var profileFragment: Lazy<ProfileFragment>? = null

    override val layoutId = R.layout.fragment_container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Check if fragment is already added, else add new fragment
        var frag = supportFragmentManager.findFragmentById(R.id.flContainer) as Fragment?
        if (frag == null) {
            frag = profileFragment?.get() as Fragment
            FragmentHelper.addFragment(this, frag, R.id.flContainer)
        }

        // A missing intent or extra both fall back to false, and a missing campaignId gives null.
        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val openThisCampaignId = intent?.getStringExtra("campaignId")
        // Both must hold, so a notification launch with an empty id, or a plain launch with an id,
        // opens nothing.
        if (isFromNotification && !openThisCampaignId.isNullOrEmpty()) {
            viewModel?.openCampaign(openThisCampaignId)
        }
    }

    override val viewModelClass = ProfileViewModel::class.java
}
