package unnamed

import android.content.DialogInterface
import android.widget.DatePicker
import android.widget.TimePicker
import java.util.Calendar

/** The "set" button of the report's date and time picker: hands the picked date and time to [fragment]. */
class DateTimeSetListener(
    private val calendar: Calendar,
    private val datePicker: DatePicker,
    private val timePicker: TimePicker,
    private val fragment: BookingReportFragment,
    private val isFromDate: Boolean
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        fragment.onDateTimeSet(calendar, datePicker, timePicker, isFromDate, dialog)
    }
}
