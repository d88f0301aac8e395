/*
 * Shows the injected calendar fragment in contentFrame and reuses ScheduleViewModel as its view
 * model class. createIntent carries a nested departure map and a selected date as extras.
 */
package com.ralvalix.driver.ui.schedule.calendar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.ui.schedule.ScheduleViewModel
import unnamed.FragmentHelper
import dagger.Lazy
import global.taas.wez.driver.R
import java.util.Date
import java.util.HashMap
import javax.inject.Inject

class CalendarActivity : AppActivity2<ScheduleViewModel>() {

    @Inject
    @JvmField
    var fragmentProvider: Lazy<CalendarFragment>? = null

    override val layoutId: Int = R.layout.calendar_act

    /**
     * AppActivity2 is typed on ScheduleViewModel here, so this screen uses the same view model
     * type as ScheduleActivity rather than one of its own.
     */
    override val viewModelClass = ScheduleViewModel::class.java


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true);

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    companion object IntentFactory {
        fun createIntent(
            context: Context,
            departure: HashMap<Any, HashMap<Any, Any>>?,
            date: Date?
        ): Intent {
            // HashMap and Date are Serializable, so both go through the Serializable overload of
            // putExtra. Every key and value inside the map must also be serializable, or writing
            // the extras fails.
            return Intent(context, CalendarActivity::class.java)
                .putExtra("departure", departure)
                .putExtra("selectDate", date)
        }
    }

}
