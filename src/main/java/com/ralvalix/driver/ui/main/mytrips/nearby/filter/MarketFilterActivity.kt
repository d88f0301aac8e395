/*
 * Hosts the market filter screen with the up button on and the injected fragment in contentFrame.
 * createIntent builds the launching intent and stores the FilterModel under the key "FilterModel".
 */
package com.ralvalix.driver.ui.main.mytrips.nearby.filter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import dagger.Lazy
import global.taas.wez.driver.R
import unnamed.FilterModel
import unnamed.FragmentHelper
import unnamed.MainViewModel
import unnamed.MarketFilterFragment
import javax.inject.Inject

class MarketFilterActivity : AppActivity2<MainViewModel>() {

    @Inject
    @JvmField
    var marketFilterFragment: Lazy<MarketFilterFragment>? = null

    override val layoutId = R.layout.market_filter_act


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)
        // Check if fragment is already added, else add new fragment
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, marketFilterFragment?.get() as Fragment, R.id.contentFrame)
        }
    }


    override val viewModelClass = MainViewModel::class.java

    companion object {

        /**
         * With FLAG_ACTIVITY_CLEAR_TOP, if this activity is already in the task, the activities
         * above it are cleared instead of stacking another copy on top.
         */
        fun createIntent(context: Context, model: FilterModel): Intent {
            val intent = Intent(context, MarketFilterActivity::class.java)
            // This compiles only because FilterModel is Parcelable or Serializable, and the
            // reading side must use the same "FilterModel" key.
            intent.putExtra("FilterModel", model)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }

    }
}
