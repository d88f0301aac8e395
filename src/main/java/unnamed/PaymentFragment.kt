package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ralvalix.driver.Header
import com.ralvalix.driver.ui.bookings.BooksActivity
import global.taas.wez.driver.R
import org.json.JSONObject
import javax.inject.Inject

/**
 * The payment page of a dropped-off booking: its fare and total from the receipt, and the payment.
 * Cash asks what the passenger handed over (the change shows as it is typed), then completes the
 * booking; once the server has completed it the host shows the completed screen, a refusal keeps
 * this page with the server's answer.
 */
class PaymentFragment @Inject constructor() : BaseAppFragment<BooksViewModel>() {

    /** The fee a fare dialog edits. */
    enum class FeeType { BASIC, TOLL, TIP, TAX, OTHER }

    lateinit var bookId: String
    var receipt: BookingFare? = null
    var paymentType: Int? = null
    var total = 0.0

    /** What the passenger handed over in cash, as typed in the change dialog. */
    var receivedAmount: Double? = null
    var returnChangeDialog: AlertDialog? = null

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
        view.findViewById<View>(R.id.btnCash)!!.setOnUserClickListener { showReturnChangeDialog() }
        presenter!!.completeReplies.observe(viewLifecycleOwner) { reply -> onCompleteReply(reply) }
    }

    /** The cash dialog: the amount received (the total to start with) and the change it leaves. */
    @SuppressLint("InflateParams")
    fun showReturnChangeDialog() {
        val receipt = receipt ?: return
        val content = layoutInflater.inflate(R.layout.payment_cash_dialog, null)
        val edtReceived = content.findViewById<EditText>(R.id.edtReceived)!!
        val tvChange = content.findViewById<TextView>(R.id.tvChange)!!
        val btnConfirm = content.findViewById<Button>(R.id.btnConfirm)!!
        edtReceived.setOnTextChangeListener { text ->
            receivedAmount = text.toDoubleOrNull()
            // less than the total is not a cash payment of it
            btnConfirm.isEnabled = (receivedAmount ?: -1.0) >= total
            tvChange.text = CurrencyFormatter.format(receipt.currencyISO, ((receivedAmount ?: 0.0) - total).coerceAtLeast(0.0))
        }
        edtReceived.setText(CurrencyFormatter.round(total, 2).toString())
        returnChangeDialog = getMessageBarBuilder(requireActivity()).setView(content).create()
        btnConfirm.setOnUserClickListener(PaymentTypeClickListener(Booking.CASH, this))
        content.findViewById<View>(R.id.btnCancel)!!.setOnUserClickListener { returnChangeDialog?.cancel() }
        returnChangeDialog?.show()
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
