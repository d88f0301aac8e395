/*
 * Shows the presenter's shift for editing: the name as text and one labelled field per weekday,
 * Monday first, built in code into the days layout. The fields are kept in day order, so save
 * copies each back into the same index of the shift's days before storing it and closing the
 * activity.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.ralvalix.driver.Header
import global.taas.wez.driver.R
import java.text.DateFormatSymbols
import java.util.Calendar
import javax.inject.Inject

/**
 * The driver's weekday shift: its name and the hours of each day from Monday to Sunday (empty is
 * a day off); save stores them and closes the screen.
 */
class ShiftFragment @Inject constructor() : BaseAppFragment<ShiftViewModel>() {

    override val layoutId = R.layout.shift_frag

    private val dayFields = ArrayList<EditText>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyHeader(view.findViewById<Header>(R.id.header)!!)
        setTitleResource(R.string.shift_title)
        setNavigationVisible(true)
        val presenter = presenter ?: return
        val shift = presenter.getShift()
        view.findViewById<TextView>(R.id.tvShiftName)!!.text = shift.name ?: ""
        val days = view.findViewById<LinearLayout>(R.id.llShiftDays)!!
        val weekdays = DateFormatSymbols.getInstance().weekdays
        // The view can be created again for the same fragment; without clearing, old fields would
        // stay in the list and indexes past 6 would overrun the shift's seven days.
        dayFields.clear()
        // Sunday, index 6, gives (6 + 1) % 7 + 1 = 1, the SUNDAY slot of the weekday names.
        for (day in 0 until 7) {
            val label = TextView(requireContext())
            // Calendar counts Sunday as 1: Monday (index 0 here) is 2.
            label.text = weekdays[(day + 1) % 7 + Calendar.SUNDAY]
            val field = EditText(requireContext())
            field.hint = getString(R.string.shift_hours_hint)
            field.setText(shift.days[day] ?: "")
            days.addView(label)
            days.addView(field)
            dayFields.add(field)
        }
        view.findViewById<View>(R.id.btnShiftSave).setOnUserClickListener {
            // Each field is trimmed, so an emptied field stores an empty string, which the shift
            // takes as a day off.
            dayFields.forEachIndexed { day, field -> shift.days[day] = field.text.toString().trim() }
            presenter.saveShift(shift)
            requireActivity().finish()
        }
    }
}
