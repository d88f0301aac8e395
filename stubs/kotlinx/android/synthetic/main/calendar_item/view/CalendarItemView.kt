// Stand-in for the Kotlin Android Extensions synthetics of layout calendar_item (the compiler plugin no
// longer exists), used by CreateRouteFragment (its calendar items): each property finds its view by id in
// the receiver view (an inflated calendar_item) on every read, and throws if it is not there.
// res/layout/calendar_item.xml declares the ids.
package kotlinx.android.synthetic.main.calendar_item.view

import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import global.taas.wez.driver.R

val View.tv_day_calendar_item: TextView
    get() = ViewCompat.requireViewById<TextView>(this, R.id.tv_day_calendar_item)
val View.tv_date_calendar_item: TextView
    get() = ViewCompat.requireViewById<TextView>(this, R.id.tv_date_calendar_item)
