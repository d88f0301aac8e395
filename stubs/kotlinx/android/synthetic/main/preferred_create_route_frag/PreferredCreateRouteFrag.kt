// Stand-in for the Kotlin Android Extensions synthetics of layout preferred_create_route_frag (the compiler
// plugin no longer exists), used by CreateRouteFragment: each property finds its view by id in the
// fragment's view (requireView()) on every read, and throws if it is not there.
// res/layout/preferred_create_route_frag.xml declares the ids.
package kotlinx.android.synthetic.main.preferred_create_route_frag

import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import global.taas.wez.driver.R
import unnamed.SingleRowCalendar

val Fragment.tvZoneName1: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvZoneName1)
val Fragment.tvZoneName2: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvZoneName2)
val Fragment.tvDistance: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvDistance)
val Fragment.tvPrice: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvPrice)
val Fragment.tvMonth: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvMonth)
val Fragment.tvYear: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvYear)
val Fragment.calendar_date_2: SingleRowCalendar
    get() = ViewCompat.requireViewById<SingleRowCalendar>(requireView(), R.id.calendar_date_2)
val Fragment.tvSelectTime: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvSelectTime)
val Fragment.tvSelectAnotherDate: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvSelectAnotherDate)
val Fragment.tvMinus: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvMinus)
val Fragment.tvSeatNumber: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvSeatNumber)
val Fragment.tvAdd: TextView
    get() = ViewCompat.requireViewById<TextView>(requireView(), R.id.tvAdd)
val Fragment.btnCreate: Button
    get() = ViewCompat.requireViewById<Button>(requireView(), R.id.btnCreate)
