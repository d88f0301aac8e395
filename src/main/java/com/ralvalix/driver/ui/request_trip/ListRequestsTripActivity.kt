/*
 * Hosts the injected request-list fragment in contentFrame. createIntent passes the route under
 * the key ROUTE_MODEL, and onCreate does not call setHomeAsUpEnabled.
 */
package com.ralvalix.driver.ui.request_trip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.model.RouteModel
import unnamed.FragmentHelper
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject

class ListRequestsTripActivity : AppActivity2<ListRequestsTripViewModel>() {


    @Inject
    @JvmField
    var fragmentProvider: Lazy<ListRequestsTripFragment>? = null


    /**
     * Both overrides are getters, so the class and layout id are computed on each access instead
     * of being kept in a backing field.
     */
    override val viewModelClass: Class<ListRequestsTripViewModel> get() {
        return ListRequestsTripViewModel::class.java
    }

    override val layoutId: Int get() {
        return R.layout.list_requests_trip_act
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }


    companion object IntentFactory {
        fun createIntent(
            context: Context,
            routeModel: RouteModel
        ): Intent {

            return Intent(context, ListRequestsTripActivity::class.java)
                .putExtra("ROUTE_MODEL", routeModel)
        }
    }

}
