/*
 * Lets the user pick a payment type and a from/to date-time range, then opens a fare report for
 * that filter with the chosen currency. Each date is held twice: as the Date fields
 * fromDate/toDate and as text in tvFromDate/tvToDate, formatted with the presenter's 12- or
 * 24-hour pattern. The picker dialog reads that text back to seed itself, so both must be written
 * together. A date field disables itself when tapped, and every dialog exit (set, now, cancel)
 * makes both fields clickable again. The View button is recomputed only after a date change,
 * through updateViewButtonState. Presenter live data for "no data" and connection errors is shown
 * as dialogs.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail.ReportFareDetailActivity
import global.taas.wez.driver.R
import kotlinx.android.synthetic.main.report_booking_detail_frag.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class BookingReportFragment @Inject constructor() : BaseAppFragment<ReportBookingDetailViewModel>() {

    /**
     * Injected currency code sent in the report filter; when it is null or empty, onViewCreated
     * replaces it with the first presenter currency's ISO code, or "" when the presenter has none.
     */
    @Inject
    @JvmField
    var currency: String? = null
    /**
     * Display labels for the payment types; each label's position is the value sent as the filter
     * type, so reordering the array changes what the report asks for.
     */
    private var paymentTypes: Array<String?>? = null
    /**
     * Index into paymentTypes currently chosen, 0 until the user picks another; picking the third
     * label, for example, stores 2.
     */
    private var paymentType = 0
    /**
     * Start and end of the range; applyDateSelection(0) in onViewCreated sets both to today, so
     * they are null only before that.
     */
    private var fromDate: Date? = null
    private var toDate: Date? = null

    override val layoutId: Int
        get() = R.layout.report_booking_detail_frag

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        val currencyAvail = presenter!!.currencies
        // Falls back to an empty code when the presenter's currency list is null or empty; a null
        // iso on the first entry also gives "".
        val defaultCurrency: String = if (null != currencyAvail && currencyAvail.isNotEmpty()) {
            presenter!!.currencies!![0].iso ?: ""
        } else {
            ""
        }
        if (currency.isNullOrEmpty()) {
            currency = defaultCurrency
        }
        paymentTypes = arrayOf(
            getString(R.string.all),
            getString(R.string.personal_card),
            getString(R.string.cash),
            getString(R.string.canceled),
            getString(R.string.noshow),
            getString(R.string.incident),
            getString(R.string.fleet_card),
            getString(R.string.mDispatcher_card),
            getString(R.string.corporate_card),
            getString(R.string.direct_billing),
            getString(R.string.corporate_prepaid),
            getString(R.string.qr_payment),
            getString(R.string.apple_pay),
            getString(R.string.credit_external),
            getString(R.string.wallet),
            getString(R.string.tng_ewallet)
        )
        // Seeds the range with today from 00:00:00 to 23:59:59 and writes both labels; the View
        // button's state is not recomputed here.
        applyDateSelection(0)
        tvPaymentType.text = paymentTypes!![paymentType]
        btnView.setOnUserClickListener {
            onViewClicked()
            return@setOnUserClickListener
        }
        tvPaymentType.setOnUserClickListener {
            onPaymentTypeClicked()
            return@setOnUserClickListener
        }
        tvFromDate.setOnUserClickListener {
            //prevent user touch one more time
            tvFromDate.isClickable = false
            showDateTimePicker(true)
            return@setOnUserClickListener
        }
        tvToDate.setOnUserClickListener {
            //prevent user touch one more time
            tvToDate.isClickable = false
            showDateTimePicker(false)
            return@setOnUserClickListener
        }
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed and
        // are added again on the next onViewCreated.
        presenter?.noDataLiveData?.observe(viewLifecycleOwner, Observer{this.onNoDataReceived(it)})
        presenter?.connectionErrorLiveData?.observe(viewLifecycleOwner, Observer{this.onConnectionErrorReceived(it)})
    }

    private fun onPaymentTypeClicked() {
        showPaymentTypeDialog()
    }

    private fun onViewClicked() {
        openReportDetail()
    }

    /**
     * Enabled when both ends are set and the start is before or equal to the end; a start of 10:00
     * with an end of 09:59 on the same day disables it, while equal instants enable it.
     */
    fun updateViewButtonState() {
        btnView.isEnabled = fromDate != null &&
                toDate != null &&
                (fromDate!!.before(toDate) || fromDate == toDate)
    }

    /**
     * Index 0 sets the whole of today, 1 sets only the start and 2 sets only the end to the
     * current minute with seconds zeroed; any other index changes nothing. Milliseconds keep the
     * value read from the current time. The label pattern follows presenter.is24HourFormat, the
     * same pattern showDateTimePicker parses.
     */
    fun applyDateSelection(index: Int) {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DATE)
        val h = calendar.get(Calendar.HOUR_OF_DAY)
        val m = calendar.get(Calendar.MINUTE)
        val sdf = if (presenter!!.is24HourFormat) {
            SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
        } else {
            SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
        }
        when(index) {
            0 -> {
                //today
                calendar[year, month, day, 0, 0] = 0
                fromDate = calendar.time
                calendar[year, month, day, 23, 59] = 59
                toDate = calendar.time
                try {
                    tvFromDate.text = sdf.format(fromDate)
                    tvToDate.text = sdf.format(toDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            2 -> {
                //now
                calendar[year, month, day, h, m] = 0
                toDate = calendar.time
                try {
                    tvToDate.text = sdf.format(toDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            1 -> {
                //now
                calendar[year, month, day, h, m] = 0
                fromDate = calendar.time
                try {
                    tvFromDate.text = sdf.format(fromDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Dates are sent in a fixed US-locale 24-hour pattern with seconds, independent of the display
     * format; a label time of 02:05 PM, for example, is sent as 14:05:00.
     */
    private fun openReportDetail() {
        if (fromDate == null || toDate == null) return
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val start = sdf.format(fromDate)
        val end = sdf.format(toDate)
        val reportFilter = ReportFilter()
        reportFilter.currency = currency
        reportFilter.startDate = start
        reportFilter.endDate = end
        // The filter type is the label's position in paymentTypes, not the label text.
        reportFilter.type = paymentType
        val activity: Activity? = activity
        activity?.startActivity(ReportFareDetailActivity.createIntent(requireActivity(), reportFilter))
    }

    @SuppressLint("InflateParams")
    private fun showPaymentTypeDialog() {
        val messageBarBuilder: AlertDialog.Builder? = if (activity != null) {
            getMessageBarBuilder(activity!!)
        } else {
            null
        }
        val layout = layoutInflater.inflate(R.layout.report_currencies_dialog, null, false)
        val currencyList = layout.findViewById<RecyclerView>(R.id.rvCurrency)
        val cancel = layout.findViewById<Button>(R.id.btnCancel)
        messageBarBuilder?.setView(layout)
        val alertDialog = messageBarBuilder?.create()
        alertDialog?.setCanceledOnTouchOutside(false)
        currencyList.adapter = PaymentTypeAdapter(paymentTypes!!) { itemSelect: Int ->
            tvPaymentType.text = paymentTypes!![itemSelect]
            paymentType = itemSelect
            alertDialog?.cancel()
        }
        currencyList.layoutManager = LinearLayoutManager(currencyList.context)
        cancel.setOnUserClickListener {
            alertDialog?.cancel()
            return@setOnUserClickListener
        }
        alertDialog?.show()
    }

    fun onNoDataReceived(data: Any?) {
        showNoDataMessage()
    }

    fun onConnectionErrorReceived(data: Any?) {
        showConnectionError()
    }

    fun showConnectionError() {
        activity?.let { ViewUtils.showAlertRes(it, R.string.error_connection, false) }
    }

    fun showNoDataMessage() {
        activity?.let { showInfo(it, getString(R.string.no_found), false) }
    }

    @SuppressLint("InflateParams")
    fun showDateTimePicker(isFromDate: Boolean) {
        val messageBarBuilder: AlertDialog.Builder? = if (activity != null) {
            getMessageBarBuilder(activity!!)
        } else {
            null
        }
        val layout = layoutInflater.inflate(R.layout.dialog_date_picker, null, false)
        messageBarBuilder!!.setView(layout)
        val datePicker = layout.findViewById<DatePicker>(R.id.dialog_datepicker)
        val timePicker = layout.findViewById<TimePicker>(R.id.dialog_timepicker)
        timePicker.setIs24HourView(presenter!!.is24HourFormat)
        val calendar = Calendar.getInstance()
        var year = calendar[Calendar.YEAR]
        var month = calendar[Calendar.MONTH]
        var day = calendar[Calendar.DATE]
        var h = calendar[Calendar.HOUR_OF_DAY]
        var m = calendar[Calendar.MINUTE]
        try {
            var sdf = if(presenter!!.is24HourFormat) {
                // The parse uses the default locale, the same locale the text was formatted with.
                SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
            } else {
                SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
            }
            var date = if (isFromDate) {
                sdf.parse(tvFromDate.text.toString())
            } else {
                sdf.parse(tvToDate.text.toString())
            }
            calendar.time = date!!
            year = calendar[Calendar.YEAR]
            month = calendar[Calendar.MONTH]
            day = calendar[Calendar.DATE]
            h = calendar[Calendar.HOUR_OF_DAY]
            m = calendar[Calendar.MINUTE]
        }catch (e: Exception) {
            e.printStackTrace()
        }

        messageBarBuilder.setNegativeButton(
            getString(R.string.cancel)
        ) { dialog: DialogInterface, _: Int ->
            onDateDialogCancelled(
                dialog
            )
        }
        messageBarBuilder.setPositiveButton(
            getString(R.string.set),
            DateTimeSetListener(calendar, datePicker, timePicker, this, isFromDate)
        )
            .setNeutralButton(
                getString(R.string.now)
            ) { dialog: DialogInterface, _: Int ->
                onDateNowSelected(
                    isFromDate,
                    dialog
                )
            }
        val alertDialog = messageBarBuilder.create()
        // Picker values are applied after create so the date listener can reach the dialog's
        // positive button.
        timePicker.currentHour = h
        timePicker.currentMinute = m
        datePicker.init(year, month, day) { view: DatePicker, year1: Int, monthOfYear: Int, dayOfMonth: Int ->
            enablePositiveButton(alertDialog, view, year1, monthOfYear, dayOfMonth)
        }
        alertDialog.setCanceledOnTouchOutside(false)
        // Every exit path cancels the dialog (onDateTimeSet, onDateDialogCancelled,
        // onDateNowSelected), so this listener also runs after each of them, as does a back-press
        // cancel.
        alertDialog.setOnCancelListener { tvToDate.isClickable = true; tvFromDate.isClickable = true }
        alertDialog.show()
    }

    /**
     * Runs on every date change in the picker and only enables the dialog's positive button.
     */
    private fun enablePositiveButton(
        alertDialog: AlertDialog, view: DatePicker, year1: Int,
        monthOfYear: Int, dayOfMonth: Int
    ) {
        val calendar = Calendar.getInstance()
        calendar[year1, monthOfYear] = dayOfMonth
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
    }

    /**
     * Writes the picked date and hour:minute into the dialog's calendar, whose seconds and
     * milliseconds keep whatever it was seeded with. It then stores the result in fromDate or
     * toDate, writes the label in the display format, restores clickability and rechecks the View
     * button.
     */
    fun onDateTimeSet(
        calendar: Calendar,
        datePicker: DatePicker,
        timePicker: TimePicker,
        isFromDate: Boolean,
        dialogInterface: DialogInterface
    ) {
        val year = datePicker.year
        val month = datePicker.month
        val day = datePicker.dayOfMonth
        val hour = timePicker.currentHour
        val minute = timePicker.currentMinute
        // The Kotlin index set maps to Calendar.set(year, month, day, hourOfDay, minute).
        calendar[year, month, day, hour] = minute
        val sdf = if (presenter!!.is24HourFormat) {
            SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
        } else {
            SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
        }
        if (isFromDate) {
            fromDate = calendar.time
            tvFromDate.text = sdf.format(calendar.time)
        } else {
            toDate = calendar.time
            tvToDate.text = sdf.format(calendar.time)
        }
        dialogInterface.cancel()
        tvToDate.isClickable = true
        tvFromDate.isClickable = true
        updateViewButtonState()
    }

    fun onDateDialogCancelled(dialogInterface: DialogInterface) {
        dialogInterface.cancel()
        tvToDate.isClickable = true
        tvFromDate.isClickable = true
    }

    /**
     * Replaces only the chosen end with the current minute and keeps the other end, so the
     * following check can disable View, for example when a start already lies later than now.
     */
    fun onDateNowSelected(isFromDate: Boolean, dialogInterface: DialogInterface) {
        if (isFromDate) {
            //now
            applyDateSelection(1)
        } else {
            //now
            applyDateSelection(2)
        }
        dialogInterface.cancel()
        tvToDate.isClickable = true
        tvFromDate.isClickable = true
        updateViewButtonState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
