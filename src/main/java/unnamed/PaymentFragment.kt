package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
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
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/** The payment page, as the payment listeners name it. */
typealias FeeEditor = PaymentFragment

/**
 * The payment page of a dropped-off booking: its fare and total from the receipt, the fees the
 * fleet lets the driver set, and the payment. Cash takes the whole total (what the passenger handed
 * over, checked against the total, and the change) or part of it, then completes the booking; a
 * booking paid another way (a card) completes at once and the server charges it. Once the server has
 * completed it the host shows the completed screen; a refused card opens the failed-payment dialog
 * ([showPaymentFailed]), any other refusal keeps this page with the server's answer.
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
    /** The dialog of a card payment the server refused, and the countdown of its "other methods". */
    var paymentFailedDialog: AlertDialog? = null
    private var paymentTimer: CountDownTimer? = null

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
        // a booking paid another way than cash completes with its own type
        val btnPay = view.findViewById<View>(R.id.btnPay)!!
        if (presenter!!.getBook(bookId)?.isOfflinePayment(paymentType) != false) btnPay.setInvisible()
        btnPay.setOnUserClickListener { handlePaymentType(false, paymentType, false) }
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

    override fun onDestroyView() {
        paymentTimer?.cancel()
        super.onDestroyView()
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
        if (!partial) {
            applyAmountDialog(0.0, Double.MAX_VALUE, total)
            return
        }
        val content = layoutInflater.inflate(R.layout.payment_amount_dialog, null)
        val edtAmount = content.findViewById<EditText>(R.id.edtAmount)!!
        val btnConfirm = content.findViewById<Button>(R.id.btnConfirm)!!
        content.findViewById<TextView>(R.id.tvAmountTotal)!!.text = CurrencyFormatter.format(receipt.currencyISO, total)
        val dialog = getMessageBarBuilder(requireActivity()).setView(content).create()
        content.findViewById<TextView>(R.id.tvTitle)!!.setText(R.string.payment_partial)
        returnChangeDialog = dialog
        // part of the total: more than nothing and less than all of it
        edtAmount.setOnTextChangeListener { text ->
            val amount = text.toDoubleOrNull()
            btnConfirm.isEnabled = amount != null && amount > 0 && amount < total
            btnConfirm.setOnUserClickListener(PartialPaymentClickListener(paymentType, this, true, amount))
        }
        btnConfirm.isEnabled = false
        content.findViewById<View>(R.id.btnCancel)!!.setOnUserClickListener(DismissAndReloadClickListener(dialog, this))
        dialog.show()
    }

    /**
     * The cash the passenger hands over for [total] when their wallet's [paxBalance] pays part of it:
     * at least what the balance leaves, at most [maxTopUp]; [TopUpConfirmClickListener] checks it
     * (what is over goes to the passenger's wallet where the fleet has wallets, else back as change).
     */
    @SuppressLint("InflateParams")
    fun applyAmountDialog(paxBalance: Double, maxTopUp: Double, total: Double) {
        val receipt = receipt ?: return
        val content = layoutInflater.inflate(R.layout.payment_amount_dialog, null)
        val edtAmount = content.findViewById<EditText>(R.id.edtAmount)!!
        content.findViewById<TextView>(R.id.tvAmountTotal)!!.text = CurrencyFormatter.format(receipt.currencyISO, total)
        val dialog = getMessageBarBuilder(requireActivity()).setView(content).create()
        val min = total - paxBalance
        edtAmount.setText(CurrencyFormatter.round(min, 2).toString())
        content.findViewById<View>(R.id.btnConfirm)!!.setOnUserClickListener(
            TopUpConfirmClickListener(edtAmount, min, requireActivity(), this, maxTopUp, dialog, total, paxBalance))
        content.findViewById<View>(R.id.btnCancel)!!.setOnUserClickListener(DismissAndReloadClickListener(dialog, this))
        dialog.show()
    }

    /** Pays by [paymentType]: a cash type through the cash dialog, any other completes at once (the server charges it). */
    fun handlePaymentType(partial: Boolean, paymentType: Int?, resend: Boolean) {
        paymentFailedDialog?.cancel()
        if (presenter!!.getBook(bookId)?.isOfflinePayment(paymentType) != false) handleCashPayment(partial, paymentType)
        else confirmAndComplete(partial, paymentType, resend)
    }

    /** The booking's vehicle collects what the passenger owes in cash (the fleet's cash vehicle types). */
    val cashEnabled: Boolean get() = presenter!!.isCashVehicle(presenter!!.getBook(bookId)?.vehicleType)

    /** The credit the driver must keep, the most they may top up a passenger in a day, and the credit beyond their balance. */
    val walletCreditValue: Double get() = presenter!!.walletSetting(receipt?.currencyISO) { it.walletBalances }
    val creditValue: Double get() = presenter!!.walletSetting(receipt?.currencyISO) { it.walletLimitPerDays }
    val driverCredit: Double get() = presenter!!.walletSetting(receipt?.currencyISO) { it.driverCredits }

    /**
     * The dialog of the card payment of [book] that the server refused with [returnCode]: other
     * methods (the passenger is asked to change the method while a countdown runs, then the
     * completion can be sent again), No ([ResponseCheckClickListener]), part or all in cash, or the
     * passenger's balance with the rest in cash ([BalanceCalculateClickListener]).
     */
    @SuppressLint("InflateParams")
    fun showPaymentFailed(book: Booking, returnCode: Int, result: PaymentResult) {
        val content = layoutInflater.inflate(R.layout.payment_failed_dialog, null)
        val btnYes = content.findViewById<Button>(R.id.btnYes)!!
        val btnReSend = content.findViewById<Button>(R.id.btnReSend)!!
        val btnNo = content.findViewById<Button>(R.id.btnNo)!!
        val btnPartial = content.findViewById<Button>(R.id.btnPartial)!!
        val btnCash = content.findViewById<Button>(R.id.btnCash)!!
        val btnTopUp = content.findViewById<Button>(R.id.btnTopUp)!!
        val tvMsg = content.findViewById<TextView>(R.id.tvMsg)!!
        val tvWaiting = content.findViewById<TextView>(R.id.tvWaiting)!!
        paymentFailedDialog?.cancel()
        val dialog = getMessageBarBuilder(requireActivity()).setTitle(R.string.card_payment_refused).setView(content).setCancelable(false).create()
        paymentFailedDialog = dialog
        btnYes.setOnUserClickListener(ChangePaymentWaitClickListener(btnNo, btnPartial, btnTopUp, btnYes, tvMsg, btnReSend, this, btnCash, tvWaiting, book, returnCode))
        btnReSend.setOnUserClickListener { dialog.cancel(); confirmAndComplete(false, paymentType, true) }
        btnNo.setOnUserClickListener(ResponseCheckClickListener(result, this, btnYes, btnReSend, btnNo, btnPartial, btnCash, btnTopUp, book, returnCode))
        btnPartial.setOnUserClickListener { dialog.cancel(); handleCashPayment(true, paymentType) }
        btnCash.setOnUserClickListener { dialog.cancel(); handleCashPayment(false, Booking.CASH) }
        btnTopUp.setOnUserClickListener(BalanceCalculateClickListener(result, this))
        applyButtonStates(btnYes, btnReSend, btnNo, btnPartial, btnCash, btnTopUp, book, returnCode, result)
        dialog.show()
    }

    /**
     * The failed-payment dialog's choices as they first stand: all enabled, no countdown, no
     * message; resend only once the passenger was asked, cash only for a cash vehicle, the
     * passenger's balance only where the fleet has wallets and the passenger has some.
     */
    @Suppress("UNUSED_PARAMETER")
    fun applyButtonStates(btnYes: Button, btnReSend: Button, btnNo: Button, btnPartial: Button, btnCash: Button, btnTopUp: Button,
                          book: Booking, returnCode: Int, response: PaymentResult) {
        paymentTimer?.cancel()
        for (button in listOf(btnYes, btnReSend, btnNo, btnPartial, btnCash, btnTopUp)) button.isEnabled = true
        btnYes.setText(R.string.other_methods)
        btnReSend.setInvisible()
        btnYes.rootView.findViewById<View>(R.id.tvMsg)?.setInvisible()
        btnYes.rootView.findViewById<View>(R.id.tvWaiting)?.setInvisible()
        if (cashEnabled) btnCash.setVisible() else btnCash.setInvisible()
        if (presenter!!.isDirectPayment && (response.response?.paxBalance ?: 0.0) > 0) btnTopUp.setVisible() else btnTopUp.setInvisible()
    }

    /** Counts "other methods" down while the passenger changes the method; the buttons come back when it ends. */
    fun startPaymentTimer(btnYes: Button, btnNo: Button, btnPartial: Button, btnCash: Button, btnReSend: Button, btnTopUp: Button) {
        paymentTimer?.cancel()
        btnYes.isEnabled = false
        btnReSend.isEnabled = false
        paymentTimer = OtherMethodsCountDownTimer(TimeUnit.SECONDS.toMillis(presenter!!.changePaymentCountdown()), this,
            btnYes, btnNo, btnPartial, btnCash, btnReSend, btnTopUp).start()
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

    private fun onCompleteReply(reply: Pair<String, TripUpdate>?) {
        if (reply == null || reply.first != bookId) return
        presenter!!.completeReplies.value = null
        val receipt = receipt ?: return
        if (reply.second.returnCode != 1) {
            // a refusal with a payment result: the server could not charge the booking's card
            val book = presenter!!.getBook(bookId)
            val refused = reply.second.paymentResult
            if (book != null && refused != null && !book.isOfflinePayment(paymentType)) showPaymentFailed(book, reply.second.returnCode, refused)
            else activity?.showAlertRes(R.string.error_complete_refused, false)
            return
        }
        paymentFailedDialog?.cancel()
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
