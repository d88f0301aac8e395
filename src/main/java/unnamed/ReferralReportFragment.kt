/*
 * Lets the user pick a from and to date-time for a referral report, then opens a detail screen
 * with that range. On view creation the range defaults to the whole current day. A distribution
 * range label is also shown or hidden from the user info. Tapping a date label opens a picker
 * dialog that is preset from that label's text. Set goes through SetDateListener to onDatePicked,
 * Now goes to setDefaultDate, and both paths then call updateViewButtonState. Each close path
 * re-enables both labels.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import com.ralvalix.driver.ui.referral.report_detail.ReferralReportDetailActivity
import global.taas.wez.driver.R
import kotlinx.android.synthetic.main.referral_report_frag.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * The selected range lives in fromDate and toDate; tvFromDate and tvToDate only mirror it as
 * formatted text, which showDatePicker parses back to preset the pickers.
 */
class ReferralReportFragment @Inject constructor() : BaseAppFragment<ReferralReportViewModel>() {

    @JvmField
    @Inject
    var referralId: String = ""

    /**
     * Null until setDefaultDate or a picker assigns it; the view handler returns early while
     * either end is null.
     */
    private var fromDate: Date? = null
    private var toDate: Date? = null

    fun getToDate(): Date? {
        return toDate
    }

    fun getFromDate(): Date? {
        return fromDate
    }

    override val layoutId: Int
        get() = R.layout.referral_report_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setDefaultDate(0)
        // Only the tapped label is disabled before its dialog opens, so repeated taps cannot stack
        // dialogs; the dialog's close paths re-enable both labels.
        tvFromDate.setOnUserClickListener {
            tvFromDate.isClickable = false
            showDatePicker(true)
        }
        tvToDate.setOnUserClickListener {
            tvToDate.isClickable = false
            showDatePicker(false)
        }
        btnView.setOnUserClickListener {
            val fromDate = getFromDate() ?: return@setOnUserClickListener
            val toDate = getToDate() ?: return@setOnUserClickListener
            // The request uses a fixed US-locale 24-hour pattern, independent of the display
            // pattern and device locale, so a 9:05 PM pick is sent as 21:05:00.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val updateFrom = dateFormat.format(fromDate)
            val updateTo = dateFormat.format(toDate)
            val params = ReferralReportParams(presenter!!.getFleetId(), presenter!!.getUserId(), updateFrom, updateTo,
                    0, 20, referralId)
            activity?.startActivity(ReferralReportDetailActivity.createIntent(
                    requireActivity(), params))
        }
        val userInfo = presenter!!.getUserInfo()
        // The label is shown only when distribution is enabled and an end date exists; every other
        // case hides it.
        if (userInfo?.isDistributeIncentiveToDriver == true && userInfo.distributeIncentiveToDriver?.endDate != null) {
            tvDistributionDate.visible()
            val fromDateString = DateUtils.toDisplayDate(userInfo.distributeIncentiveToDriver?.endDate ?: "")
            // The distribution end date is checked for null above, so the force-unwrap does not throw.
            val endDate = DateUtils.parseDate(userInfo.distributeIncentiveToDriver?.endDate!!)
            // The shown range ends seven days after the end date; Calendar.add rolls over month
            // and year, so an end date on the 28th of a 30-day month yields the 5th of the next
            // month.
            val calendar = Calendar.getInstance()
            calendar.time = endDate
            calendar.add(Calendar.DATE, 7)
            val toDateString = DateUtils.toDisplayDate(DateUtils.formatDate(calendar.time))

            var dateString = String.format("%s - %s", fromDateString, toDateString)
            tvDistributionDate.text = getString(R.string.next_distribution, dateString)
        } else {
            tvDistributionDate.gone()
        }
    }

    @SuppressLint("InflateParams")
    fun showDatePicker(from: Boolean) {
        // Starts from the current time, so the pickers open on now when the label text cannot be
        // parsed.
        val mcurrentDate = Calendar.getInstance()
        var year = mcurrentDate.get(Calendar.YEAR)
        var month = mcurrentDate.get(Calendar.MONTH)
        var day = mcurrentDate.get(Calendar.DAY_OF_MONTH)
        var hour = mcurrentDate.get(Calendar.HOUR_OF_DAY)
        var minute = mcurrentDate.get(Calendar.MINUTE)

        val builder = activity?.createDialogBuilder()
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_date_picker, null, false)
        builder!!.setView(dialogView)
        val datePicker = dialogView.findViewById<View>(R.id.dialog_datepicker) as DatePicker
        val timePicker = dialogView.findViewById<View>(R.id.dialog_timepicker) as TimePicker
        timePicker.setIs24HourView(presenter!!.is24HourFormat())
        try {
            // The pattern must match what setDefaultDate or onDatePicked wrote to the label; if
            // the 24-hour setting changed since then, parsing throws and the catch keeps the
            // current time.
            val sdf: SimpleDateFormat = if (presenter!!.is24HourFormat()) {
                SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
            } else {
                SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
            }
            val date = if (from) {
                sdf.parse(tvFromDate.text.toString())
            } else {
                sdf.parse(tvToDate.text.toString())
            }
            mcurrentDate.time = date
            year = mcurrentDate.get(Calendar.YEAR)
            month = mcurrentDate.get(Calendar.MONTH)
            day = mcurrentDate.get(Calendar.DAY_OF_MONTH)
            hour = mcurrentDate.get(Calendar.HOUR_OF_DAY)
            minute = mcurrentDate.get(Calendar.MINUTE)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        builder.setNegativeButton(getString(R.string.cancel)) { di, _ ->
            onPickerCancel(di)
        }
        // Fires on every cancel, including the dlg.cancel and di.cancel calls in the button
        // handlers and the back key, so labels are re-enabled on each exit.
        builder.setOnCancelListener {
            tvToDate.isClickable = true
            tvFromDate.isClickable = true
        }
        // Set passes the same mcurrentDate calendar to SetDateListener, which fills it from the
        // pickers when clicked.
        builder.setPositiveButton(getString(R.string.set),
                SetDateListener(mcurrentDate, datePicker, timePicker, this, from))
                .setNeutralButton(getString(R.string.now))
                { di, _ ->
                    onNowClicked(from, di)
                }
        val dialog = builder.create()
        // The pickers are set after parsing so they show the label's value, or now if parsing
        // failed.
        timePicker.currentHour = hour
        timePicker.currentMinute = minute
        // Any date change enables the Set button.
        datePicker.init(year, month, day) { view, year, monthOfYear, dayOfMonth ->
            onPickerDateChanged(dialog, view, year, monthOfYear, dayOfMonth) }
        // Outside touches do not dismiss, so the dialog closes only through its buttons or back,
        // each of which re-enables the labels.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun onNowClicked(from: Boolean, di: DialogInterface) {
        // Now replaces only the end being edited with the current minute and zero seconds; the
        // other end is kept.
        if (from) setDefaultDate(1) else setDefaultDate(2)
        di.cancel()
        tvToDate.isClickable = true
        tvFromDate.isClickable = true
        updateViewButtonState()
    }

    private fun onPickerDateChanged(dialog: AlertDialog, view: DatePicker, year: Int,
                                    monthOfYear: Int, dayOfMonth: Int) {
        val temp = Calendar.getInstance()
        temp.set(year, monthOfYear, dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = true
    }

    private fun onDatePicked(
            mCurrentDate: Calendar,
            datePicker: DatePicker,
            timePicker: TimePicker,
            from: Boolean,
            dlg: DialogInterface,
            which: Int) {
        // Values are read from the pickers at click time, not tracked through change callbacks.
        val date = datePicker.year
        val month = datePicker.month
        val day = datePicker.dayOfMonth
        val hour = timePicker.currentHour
        val min = timePicker.currentMinute
        // This five-argument set leaves the calendar's seconds and milliseconds as they were after
        // the preset.
        mCurrentDate.set(date, month, day, hour, min)
        val sdf: SimpleDateFormat
        sdf = if (presenter!!.is24HourFormat()) {
            SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
        } else {
            SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
        }
        if (from) {
            fromDate = mCurrentDate.time
            tvFromDate.text = sdf.format(mCurrentDate.time)
        } else {
            toDate = mCurrentDate.time
            tvToDate.text = sdf.format(mCurrentDate.time)
        }
        dlg.cancel()
        tvToDate.isClickable = true
        tvFromDate.isClickable = true
        // The view button is re-evaluated here and on the "now" path.
        updateViewButtonState()
    }

    private fun onPickerCancel(dlg: DialogInterface) {
        dlg.cancel()
        tvToDate.isClickable = true
        tvFromDate.isClickable = true
    }

    /**
     * Both ends must exist and from must not be after to; equal instants count as valid. For
     * example, from 10:00 and to 09:59 on the same day disables the button.
     */
    fun updateViewButtonState() {
        btnView.isEnabled = fromDate != null && toDate != null && (fromDate!!.before(toDate)
                || fromDate == toDate)
    }

    /**
     * Holds one dialog's pickers, shared calendar and from flag, and forwards the positive click
     * to onDatePicked; it keeps a fragment reference while the dialog lives.
     */
    private class SetDateListener : DialogInterface.OnClickListener {
        private var date: Calendar
        private var datePicker: DatePicker
        private var timePicker: TimePicker
        private var funnel: ReferralReportFragment
        private var from: Boolean = false

        constructor(date: Calendar, datePicker: DatePicker, timePicker: TimePicker,
                    funnel: ReferralReportFragment, from: Boolean) {
            this.date = date
            this.datePicker = datePicker
            this.timePicker = timePicker
            this.funnel = funnel
            this.from = from
        }

        override fun onClick(dlg: DialogInterface, which: Int) {
            funnel.onDatePicked(date, datePicker, timePicker, from, dlg, which)
        }
    }

    /**
     * Type 0 covers today from 00:00:00 to 23:59:59; set does not clear milliseconds, so both keep
     * those captured by Calendar.getInstance. Types 1 and 2 round now to the minute, and any other
     * type changes nothing.
     */
    fun setDefaultDate(type: Int) {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val min = calendar.get(Calendar.MINUTE)
        val sdf = if (presenter!!.is24HourFormat()) {
            SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
        } else {
            SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
        }
        // 0: whole current day, 1: "from" set to now, 2: "to" set to now
        when (type) {
            0 -> {
                calendar.set(year, month, day, 0, 0, 0)
                fromDate = calendar.time
                calendar.set(year, month, day, 23, 59, 59)
                toDate = calendar.time
                try {
                    tvFromDate.text = sdf.format(fromDate)
                    tvToDate.text = sdf.format(toDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            1 -> {
                calendar.set(year, month, day, hour, min, 0)
                fromDate = calendar.time
                try {
                    tvFromDate.text = sdf.format(fromDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            2 -> {
                calendar.set(year, month, day, hour, min, 0)
                toDate = calendar.time
                try {
                    tvToDate.text = sdf.format(toDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
