/*
 * Hosts the update screen: on first creation it places an injected UpdateFragment into
 * contentFrame, and the two overrides hand AppActivity2 its layout and view model class. Callers
 * build the launch intent with Launcher.createIntent, which packs a source code, a package id and
 * a list of notes as extras.
 */
package com.ralvalix.driver.ui.update

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.UpdateFragment
import unnamed.UpdateViewModel

class UpdateActivity : AppActivity2<UpdateViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<UpdateFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // findFragmentById is non-null after a recreation, because the FragmentManager restores
        // the earlier fragment, so this check stops a second copy from being added.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addToActivity(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    override val viewModelClass: Class<UpdateViewModel> = UpdateViewModel::class.java

    override val layoutId: Int get() {
        return R.layout.update_act
    }

    companion object Launcher {

        fun createIntent(
            context: Context,
            from: Int,
            packageId: String?,
            whatIsNew: ArrayList<String>?
        ): Intent {
            // The reading side must use these exact keys: FROM, packageId and whatIsNew.
            return Intent(context, UpdateActivity::class.java).apply {
                putExtra("FROM", from)
                putExtra("packageId", packageId)
                putExtra("whatIsNew", whatIsNew)
            }
        }
    }
}
