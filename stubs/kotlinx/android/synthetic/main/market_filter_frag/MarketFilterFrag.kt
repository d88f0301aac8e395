// Stand-in for the Kotlin Android Extensions synthetics of layout market_filter_frag (the compiler plugin
// no longer exists), used by MarketFilterFragment: each property finds its view by id in the fragment's
// view (requireView()) on every read, and throws if it is not there. res/layout/market_filter_frag.xml
// declares the ids.
package kotlinx.android.synthetic.main.market_filter_frag

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.util.range_calendar.CalendarPickerView
import global.taas.wez.driver.R

val Fragment.viewListZone: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.viewListZone)
val Fragment.chipTag: ViewGroup
    get() = ViewCompat.requireViewById<ViewGroup>(requireView(), R.id.chipTag)
val Fragment.viewServices: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.viewServices)
val Fragment.chipTagServices: ViewGroup
    get() = ViewCompat.requireViewById<ViewGroup>(requireView(), R.id.chipTagServices)
val Fragment.viewCustomDate: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.viewCustomDate)
val Fragment.pickerDate: CalendarPickerView
    get() = ViewCompat.requireViewById<CalendarPickerView>(requireView(), R.id.pickerDate)
val Fragment.viewZone: View
    get() = ViewCompat.requireViewById<View>(requireView(), R.id.viewZone)
val Fragment.lvZones: RecyclerView
    get() = ViewCompat.requireViewById<RecyclerView>(requireView(), R.id.lvZones)
val Fragment.btnApply: Button
    get() = ViewCompat.requireViewById<Button>(requireView(), R.id.btnApply)
