/*
 * Fills one row of a fare report list per ReportBooking, formatting each money amount with that
 * booking's own currency code. getView inflates the row layout once, keeps its views in a
 * ViewHolder stored on the view tag, and rebinds that holder for recycled rows. Which fee columns
 * appear depends on the per-report flags in reportTotal and on checks made on the presenter.
 * Neither depends on the booking, so all rows of one report show the same columns. Rows alternate
 * between two background colours.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.TextView
import global.taas.wez.driver.R

/**
 * Resource id 0 is passed to ArrayAdapter because getView inflates report_detail_item itself and
 * never falls back to the default ArrayAdapter view. mContext must be an Activity, since getView
 * casts it to reach the layout inflater.
 */
class ReportDetailAdapter(
    private var mContext: Context,
    private var presenter: ReportFareDetailViewModel,
    private val reportTotal: FareTotals
) : ArrayAdapter<ReportBooking>(mContext, 0) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var view = convertView
        val viewHolder: ViewHolder
        // inflate a new row only when there is no recycled one
        if (convertView == null) {
            viewHolder = ViewHolder()

            // attachToRoot is false because the list attaches the returned row itself.
            view = (mContext as Activity).layoutInflater.inflate(R.layout.report_detail_item, parent, false)

            viewHolder.date = view!!.findViewById<View>(R.id.tvItemDate) as TextView
            viewHolder.bookId = view.findViewById<View>(R.id.tvItemNoReceipt) as TextView
            viewHolder.fare = view.findViewById<View>(R.id.tvItemFare) as TextView
            viewHolder.promo = view.findViewById<View>(R.id.tvItemPromo) as TextView
            viewHolder.partnerCommission = view.findViewById<View>(R.id.tvItemBFee) as TextView
            viewHolder.total = view.findViewById<View>(R.id.tvItemTotal) as TextView
            viewHolder.heavyTraffic = view.findViewById<View>(R.id.tvItemTraffic) as TextView
            viewHolder.rushFee = view.findViewById<View>(R.id.tvItemRush) as TextView
            viewHolder.tip = view.findViewById<View>(R.id.tvItemTip) as TextView
            viewHolder.airportFee = view.findViewById<View>(R.id.tvItemAFee) as TextView
            viewHolder.paidBy = view.findViewById<View>(R.id.tvItemPaidBy) as TextView
            viewHolder.otherFees = view.findViewById<View>(R.id.tvItemOtherFees) as TextView
            viewHolder.techFee = view.findViewById<View>(R.id.tvItemTechFee) as TextView
            viewHolder.tax = view.findViewById<View>(R.id.tvItemTax) as TextView
            viewHolder.subtotal = view.findViewById<View>(R.id.tvItemSubtotal) as TextView
            viewHolder.meetDriverFee = view.findViewById<View>(R.id.tvItemMeetDriver) as TextView
            viewHolder.netEarning = view.findViewById<View>(R.id.tvItemNetEarning) as TextView
            viewHolder.ridePayment = view.findViewById<View>(R.id.tvItemRidePay) as TextView
            viewHolder.grossEarning = view.findViewById<View>(R.id.tvItemGrossEarning) as TextView
            viewHolder.transactionFee = view.findViewById<View>(R.id.tvItemTransactionFee) as TextView
            viewHolder.tollFee = view.findViewById<View>(R.id.tvItemTollFee) as TextView
            viewHolder.deduction = view.findViewById<View>(R.id.tvItemDeduction) as TextView
            viewHolder.addlFees = view.findViewById<View>(R.id.tvItemAddlFees) as TextView
            viewHolder.tipAfterRide = view.findViewById<View>(R.id.tvItemTipAfterRide) as TextView
            viewHolder.shortTrip = view.findViewById<View>(R.id.tvItemShortTrip) as RadioButton

            // Storing the holder on the tag lets a recycled row skip all of the findViewById
            // lookups above.
            view.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        // Stripes the list: positions 0, 2 and 4 get windowBackground, and positions 1, 3 and 5
        // get bgButtonMore.
        if (position % 2 == 0) {
            view!!.setBackgroundColor(resolveColor(context, R.color.windowBackground))
        } else {
            view!!.setBackgroundColor(resolveColor(context, R.color.bgButtonMore))
        }

        // getItem, currencyISO and completedTime are asserted non-null, so a booking missing any
        // of them throws NullPointerException while the row is bound.
        val booking = getItem(position)!!
        val currencyISO = booking.currencyISO
        // presenter.isReady is passed straight through as the third argument of formatDateTime.
        viewHolder.date.text = DateUtils.formatDateTime(booking.completedTime!!, null, presenter.isReady)
        viewHolder.bookId.text = booking.bookId
        viewHolder.fare.text = CurrencyFormatter.format(currencyISO!!, booking.fare)
        viewHolder.partnerCommission.text = CurrencyFormatter.format(currencyISO, booking.partnerCommission)
        // The promo column shows "N/A" only for the exact type "referral"; any other type,
        // including null, shows promoAmount.
        if ("referral" == booking.promoCustomerType)
            viewHolder.promo.text = "N/A"
        else
            viewHolder.promo.text = CurrencyFormatter.format(currencyISO, booking.promoAmount)
        viewHolder.total.text = CurrencyFormatter.format(currencyISO, booking.total)
        viewHolder.heavyTraffic.text = CurrencyFormatter.format(currencyISO, booking.heavyTraffic)
        viewHolder.airportFee.text = CurrencyFormatter.format(currencyISO, booking.airportSurcharge)
        // The paid-by label is a string resource picked from the transaction status and from who
        // cancelled.
        viewHolder.paidBy.text = context.getString(BookingFare.Companion().getPaidByTextRes(booking.transactionStatus, booking.canceller))
        viewHolder.netEarning.text = CurrencyFormatter.format(currencyISO, booking.netEarning)
        viewHolder.ridePayment.text = CurrencyFormatter.format(currencyISO, booking.ridePayment)
        viewHolder.grossEarning.text = CurrencyFormatter.format(currencyISO, booking.grossEarning)
        viewHolder.tax.text = CurrencyFormatter.format(currencyISO, booking.tax)
        // This check is an exact match, like the one above, so only the "referral" type is
        // reduced. Example: subTotal 20.00 with promoAmount 5.00 shows 15.00.
        val subTotal = if ("referral" == booking.promoCustomerType)
            booking.subTotal - booking.promoAmount else booking.subTotal
        viewHolder.subtotal.text = CurrencyFormatter.format(currencyISO, subTotal)
        viewHolder.tipAfterRide.text = CurrencyFormatter.format(currencyISO, booking.tipAfterCompleted)

        // From here on, each optional fee column is either filled or hidden with setInvisible.
        // Apart from addlFees, none is made visible again, so a column hidden on a recycled row
        // stays hidden; this matches the other rows only because none of these conditions depends
        // on the booking.
        if (presenter.hasRefundAllowed())
            viewHolder.transactionFee.text = CurrencyFormatter.format(currencyISO, booking.transactionFee)
        else
            setInvisible(viewHolder.transactionFee)

        if (presenter.isOffline)
            viewHolder.deduction.text = CurrencyFormatter.format(currencyISO, booking.driverDeduction)
        else
            setInvisible(viewHolder.deduction)

        // The reportTotal flags are nullable and asserted with !!, so a report whose flag is null
        // throws here instead of hiding the column.
        if (reportTotal.techFeeActive!!)
            viewHolder.techFee.text = CurrencyFormatter.format(currencyISO, booking.techFee)
        else
            setInvisible(viewHolder.techFee)

        if (reportTotal.airportActive!!)
            viewHolder.airportFee.text = CurrencyFormatter.format(currencyISO, booking.airportSurcharge)
        else
            setInvisible(viewHolder.airportFee)

        if (reportTotal.taxActive!!)
            viewHolder.tax.text = CurrencyFormatter.format(currencyISO, booking.tax)
        else
            setInvisible(viewHolder.tax)

        if (reportTotal.meetDriverActive!!)
            viewHolder.meetDriverFee.text = CurrencyFormatter.format(currencyISO, booking.meetDriverFee)
        else
            setInvisible(viewHolder.meetDriverFee)

        if (reportTotal.tipActive!!)
            viewHolder.tip.text = CurrencyFormatter.format(currencyISO, booking.tip)
        else
            setInvisible(viewHolder.tip)

        if (reportTotal.tollFeeActive!!)
            viewHolder.tollFee.text = CurrencyFormatter.format(currencyISO, booking.tollFee)
        else
            setInvisible(viewHolder.tollFee)

        // Additional fees need both the report's serviceActive flag and
        // presenter.hasPendingSync(). When both hold, the column is shown again explicitly, since
        // a recycled row may have hidden it.
        if (reportTotal.serviceActive!! && presenter.hasPendingSync()) {
            setVisible(viewHolder.addlFees)
            viewHolder.addlFees.text = CurrencyFormatter.format(currencyISO, booking.fleetServiceFee)
        } else {
            setInvisible(viewHolder.addlFees)
        }

        // This is set on every bind so that a recycled row never keeps the previous booking's
        // checked state.
        viewHolder.shortTrip.isChecked = booking.shortTrip

        return view
    }

    /**
     * Holds the row's views, which are assigned once when the row is inflated. Every lateinit
     * field is set in that branch, so a holder read back from a tag has all of its fields
     * assigned.
     */
    private inner class ViewHolder {
        lateinit var date: TextView
        lateinit var bookId: TextView
        lateinit var fare: TextView
        lateinit var airportFee: TextView
        lateinit var rushFee: TextView
        lateinit var heavyTraffic: TextView
        lateinit var tip: TextView
        lateinit var paidBy: TextView
        lateinit var promo: TextView
        lateinit var partnerCommission: TextView
        lateinit var otherFees: TextView
        lateinit var techFee: TextView
        lateinit var tax: TextView
        lateinit var subtotal: TextView
        lateinit var total: TextView
        lateinit var meetDriverFee: TextView
        lateinit var netEarning: TextView
        lateinit var ridePayment: TextView
        lateinit var grossEarning: TextView
        lateinit var transactionFee: TextView
        lateinit var tollFee: TextView
        lateinit var deduction: TextView
        lateinit var addlFees: TextView
        lateinit var tipAfterRide: TextView
        lateinit var shortTrip: RadioButton
    }
}
