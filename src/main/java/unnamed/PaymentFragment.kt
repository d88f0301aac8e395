package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralvalix.driver.Header
import com.ralvalix.driver.ui.bookings.BooksActivity
import global.taas.wez.driver.R
import org.json.JSONObject
import javax.inject.Inject

/**
 * The payment page of a dropped-off booking: its fare and total from the receipt, the fees the
 * fleet lets the driver set, and the payment. Cash takes the whole total (what the passenger handed
 * over, checked against the total, and the change) or part of it, then completes the booking; once the server has completed it the host shows the completed screen, a refusal keeps
 * this page with the server's answer.
 */
class PaymentFragment @Inject constructor() : BaseAppFragment<BooksViewModel>() {

    /** The fee a fare dialog edits. */
    enum class FeeType { BASIC, TOLL, TIP, TAX, OTHER }

    lateinit var bookId: String
    var receipt: BookingFare? = null
    var paymentType: Int? = null
    var total = 0.0

    /** What the passenger handed over in cash, as typed in the amount dialog. */
    var receivedAmount: Double? = null
    var returnChangeDialog: AlertDialog? = null
    /** The services the driver chose for this booking in the services dialog ([AddServicesClickListener]). */
    var services: ArrayList<ServiceItem>? = null

    override val layoutId: Int = R.layout.payment_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bookId = requireArguments().getString("bookId")!!
        val receipt = presenter!!.getBookReceipt(bookId) ?: return
        this.receipt = receipt
        paymentType = presenter!!.getBook(bookId)?.paymentType ?: Booking.CASH
        receipt.subTotal = receipt.subTotalValue
        total = receipt.getTotal(null)
        applyHeader(view.findViewById<Header>(R.id.header)!!)
        setActivityTitle(String.format("#%s", bookId))
        view.findViewById<TextView>(R.id.tvBasicFee)!!.text = CurrencyFormatter.format(receipt.currencyISO, receipt.fare)
        view.findViewById<TextView>(R.id.tvTotal)!!.text = CurrencyFormatter.format(receipt.currencyISO, total)
        view.findViewById<View>(R.id.btnCash)!!.setOnUserClickListener { showCashOptions() }
        // the fees the fleet lets the driver set here, and the note of the other fees
        val fees = listOf(
            Triple(FeeType.TOLL, receipt.tollFeeActive && receipt.isEditTollFeeEnable, receipt.tollFeeValue),
            Triple(FeeType.TIP, receipt.isEditTipEnable, receipt.tipValue),
            Triple(FeeType.TAX, receipt.isEditTaxEnable, receipt.taxValueBaseOnSubTotal))
        for ((type, editable, value) in fees) {
            val tvValue = view.findViewById<TextView>(feeViews.getValue(type).second)!!
            tvValue.text = CurrencyFormatter.format(receipt.currencyISO, value)
            if (editable) tvValue.setOnUserClickListener { showFeeDialog(type, tvValue) }
            else view.findViewById<View>(feeViews.getValue(type).first)!!.setInvisible()
        }
        val edtNote = view.findViewById<EditText>(R.id.edtNote)!!
        if (receipt.isEditOtherFeesNote) edtNote.setText(receipt.otherFeeDetail) else edtNote.setInvisible()
        edtNote.setOnTextChangeListener(OtherFeeDetailWatcher(receipt))
        presenter!!.completeReplies.observe(viewLifecycleOwner) { reply -> onCompleteReply(reply) }
        // the fees the fleet lets the driver change open on their own page over this one
        val btnSubTotal = view.findViewById<View>(R.id.btnSubTotal)!!
        if (!receipt.subTotalEditable) btnSubTotal.setInvisible()
        btnSubTotal.setOnUserClickListener { showSubTotal() }
        presenter!!.savedReceipts.observe(viewLifecycleOwner) { saved -> if (saved == bookId) onReceiptSaved() }
    }

    /** The fee adjustment page of this booking, which Back or a save closes. */
    fun showSubTotal() {
        val page = PaymentSubTotalFragment()
        page.setBookId(bookId)
        parentFragmentManager.beginTransaction().add(R.id.contentFrame, page).addToBackStack(null).commit()
    }

    /** The adjusted receipt was saved: its page closes and this one shows the new total. */
    private fun onReceiptSaved() {
        presenter!!.savedReceipts.value = null
        parentFragmentManager.popBackStack()
        receipt = presenter!!.getBookReceipt(bookId) ?: return
        refreshed
    }

    /** The cash choices: the whole total, or part of it ([handleCashPayment]). */
    @SuppressLint("InflateParams")
    fun showCashOptions() {
        val content = layoutInflater.inflate(R.layout.payment_cash_options, null)
        val sheet = BottomSheetDialog(requireActivity())
        sheet.setContentView(content)
        content.findViewById<View>(R.id.btnPayFull)!!.setOnUserClickListener(DismissAndUpdateClickListener(sheet, this))
        content.findViewById<View>(R.id.btnPayPartial)!!.setOnUserClickListener(DismissPartialClickListener(sheet, this))
        sheet.show()
    }

    /**
     * The cash the passenger hands over, checked against the total ([TopUpConfirmClickListener]);
     * a [partial] payment collects what the passenger pays of it and completes as partial.
     */
    @SuppressLint("InflateParams")
    fun handleCashPayment(partial: Boolean, paymentType: Int?) {
        val receipt = receipt ?: return
        this.paymentType = paymentType
        val content = layoutInflater.inflate(R.layout.payment_amount_dialog, null)
        val edtAmount = content.findViewById<EditText>(R.id.edtAmount)!!
        val btnConfirm = content.findViewById<Button>(R.id.btnConfirm)!!
        content.findViewById<TextView>(R.id.tvAmountTotal)!!.text = CurrencyFormatter.format(receipt.currencyISO, total)
        val dialog = getMessageBarBuilder(requireActivity()).setView(content).create()
        if (partial) {
            content.findViewById<TextView>(R.id.tvTitle)!!.setText(R.string.payment_partial)
            returnChangeDialog = dialog
            // part of the total: more than nothing and less than all of it
            edtAmount.setOnTextChangeListener { text ->
                val amount = text.toDoubleOrNull()
                btnConfirm.isEnabled = amount != null && amount > 0 && amount < total
                btnConfirm.setOnUserClickListener(PartialPaymentClickListener(paymentType, this, true, amount))
            }
            btnConfirm.isEnabled = false
        } else {
            edtAmount.setText(CurrencyFormatter.round(total, 2).toString())
            btnConfirm.setOnUserClickListener(TopUpConfirmClickListener(edtAmount, total, requireActivity(), this, Double.MAX_VALUE, dialog, total, 0.0))
        }
        content.findViewById<View>(R.id.btnCancel)!!.setOnUserClickListener(DismissAndReloadClickListener(dialog, this))
        dialog.show()
    }

    /** The change that [receivedAmount] leaves over [min], which the driver hands back before completing. */
    @SuppressLint("InflateParams")
    fun applyReceivedChange(partial: Boolean, paymentType: Int?, min: Double) {
        val receipt = receipt ?: return
        val received = receivedAmount ?: return
        val content = layoutInflater.inflate(R.layout.payment_cash_dialog, null)
        content.findViewById<EditText>(R.id.edtReceived)!!.apply { setText(received.toString()); isEnabled = false }
        content.findViewById<TextView>(R.id.tvChange)!!.text = CurrencyFormatter.format(receipt.currencyISO, received - min)
        returnChangeDialog = getMessageBarBuilder(requireActivity()).setView(content).create()
        content.findViewById<View>(R.id.btnConfirm)!!.setOnUserClickListener(
            if (partial) PartialPaymentClickListener(paymentType, this, true, received) else PaymentTypeClickListener(paymentType, this))
        content.findViewById<View>(R.id.btnCancel)!!.setOnUserClickListener { returnChangeDialog?.cancel() }
        returnChangeDialog?.show()
    }

    /** The fee of [type] as the driver enters it; its row [tvValue] shows it once saved. */
    @SuppressLint("InflateParams")
    fun showFeeDialog(type: FeeType, tvValue: TextView) {
        val content = layoutInflater.inflate(R.layout.payment_edit_dialog, null)
        content.findViewById<TextView>(R.id.tvTitle)!!.setText(feeViews.getValue(type).third)
        val edtFee = content.findViewById<EditText>(R.id.edtOtherFee)!!
        val btnEdit = content.findViewById<View>(R.id.btnEdit)!!
        edtFee.setOnTextChangeListener(ButtonToggleListener(btnEdit, false, 0.0))
        content.findViewById<View>(R.id.imvClean)!!.setOnUserClickListener(ClearTextListener(edtFee))
        val dialog = getMessageBarBuilder(requireActivity()).setView(content).show()
        btnEdit.setOnUserClickListener(OtherFeeSaveClickListener(edtFee, type, this, tvValue, dialog))
        content.findViewById<View>(R.id.btnCancel)!!.setOnUserClickListener { dialog.cancel() }
    }

    /** Shows the receipt's total again (after a fee changed); false when the page has no view. */
    val refreshed: Boolean
        get() {
            val view = view ?: return false
            val receipt = receipt ?: return false
            receipt.subTotal = receipt.subTotalValue
            total = receipt.getTotal(null)
            view.findViewById<TextView>(R.id.tvBasicFee)!!.text = CurrencyFormatter.format(receipt.currencyISO, receipt.fare)
            view.findViewById<TextView>(R.id.tvTotal)!!.text = CurrencyFormatter.format(receipt.currencyISO, total)
            return true
        }

    /**
     * Completes the booking with [paymentType]: [receivedAmount] is the cash handed over, [paxAmount]
     * what the passenger pays by another type, a [partial] payment pays part of the total.
     */
    fun confirmAndComplete(partial: Boolean, paymentType: Int?, resend: Boolean, receivedAmount: Double? = null, paxAmount: Double? = null) {
        val receipt = receipt ?: return
        val queries = JSONObject()
            .put("bookId", bookId)
            .put("paymentType", paymentType)
            .put("total", total)
            .put("fare", receipt.fare)
            .put("isPartial", partial)
            .put("resend", resend)
        receivedAmount?.let { queries.put("receivedAmount", it) }
        paxAmount?.let { queries.put("paxAmount", it) }
        presenter!!.complete(queries)
    }

    private fun onCompleteReply(reply: Pair<String, Int>?) {
        if (reply == null || reply.first != bookId) return
        presenter!!.completeReplies.value = null
        val receipt = receipt ?: return
        if (reply.second != 1) {
            activity?.showAlertRes(R.string.error_complete_refused, false)
            return
        }
        receipt.total = total
        receipt.transactionStatus = if (paymentType == Booking.CASH) BookingFare.CASH else receipt.transactionStatus
        presenter!!.saveTicket(receipt)
        (activity as? BooksActivity)?.showCompleted(PaymentCompletedDoneFragment.CompleteModel(bookId, ""))
    }

    companion object {
        /** The row, value view and title of each fee that the payment page lets the driver set. */
        private val feeViews = mapOf(
            FeeType.TOLL to Triple(R.id.rowTollFee, R.id.tvTollFee, R.string.toll_fee),
            FeeType.TIP to Triple(R.id.rowTip, R.id.tvTip, R.string.payment_tip),
            FeeType.TAX to Triple(R.id.rowTax, R.id.tvTax, R.string.tax))


        @JvmStatic
        @JvmOverloads
        fun newInstance(bookId: String, recipient: DeliveryInfo.Recipient? = null, count: Int = 1): PaymentFragment {
            val fragment = PaymentFragment()
            fragment.arguments = Bundle().apply {
                putString("bookId", bookId)
                putSerializable("recipient", recipient)
                putInt("count", count)
            }
            return fragment
        }
    }
}
