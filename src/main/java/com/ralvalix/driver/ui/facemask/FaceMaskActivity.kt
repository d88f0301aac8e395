/*
 * Shows the face-mask check. Dagger injects a lazy provider of the FaceMaskFragment, and onCreate
 * puts that fragment into the content frame the first time the activity is built.
 */
package com.ralvalix.driver.ui.facemask

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.FaceMaskFragment
import unnamed.FaceMaskViewModel
import unnamed.FragmentHelper

/** The face-mask check: a selfie sent to the server; RESULT_OK once it passed or was skipped. */
class FaceMaskActivity : AppActivity2<FaceMaskViewModel>() {
    @JvmField
    @Inject
    var fragmentProvider: Lazy<FaceMaskFragment>? = null

    override val layoutId: Int = R.layout.delivery_act

    override val viewModelClass: Class<FaceMaskViewModel>
        get() = FaceMaskViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a recreated activity the frame already holds the restored fragment, so the Lazy's
        // get() is never called and no second fragment is built.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }
}
