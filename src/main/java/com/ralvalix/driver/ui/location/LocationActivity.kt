/*
 * Hosts the location search fragment, adding the injected instance to the content frame in
 * onCreate. newIntent builds the Intent that starts this activity and carries the given text as a
 * string extra.
 */
package com.ralvalix.driver.ui.location

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.LocationSearchFragment
import unnamed.LocationViewModel

/**
 * Hosts the location fragment.
 *
 */
class LocationActivity : AppActivity2<LocationViewModel>() {
    @JvmField
    @Inject
    var fragmentProvider: Lazy<LocationSearchFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment restored after recreation is kept as it is, so no second copy is stacked in
        // the frame.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    override val viewModelClass: Class<LocationViewModel>
        get() = LocationViewModel::class.java

    override val layoutId: Int
        get() = R.layout.location_act

    companion object {
        /**
         * The des value is stored under the key "key_de" exactly as given, empty or not.
         */
        fun newIntent(context: Context, des: String): Intent {
            return Intent(context, LocationActivity::class.java).apply {
                putExtra("key_de", des)
            }
        }
    }
}
