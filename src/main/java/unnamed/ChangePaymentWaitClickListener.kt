/*
 * Puts the payment screen into a waiting state and sends the payment confirmation. It disables the
 * No, Partial and Top-up buttons and shows Yes, the message and Resend. It hides cash only when
 * cash is enabled and shows a waiting text. The timer over the six buttons starts before the
 * presenter is asked to confirm payment with the booking, return code and formatted amounts.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView

import global.taas.wez.driver.R

class ChangePaymentWaitClickListener(
    private val btnNo: Button,
    private val btnPartial: Button,
    private val btnTopUp: Button,
    private val btnYes: Button,
    private val tvMsg: TextView,
    private val btnReSend: Button,
    private val feeEditor: FeeEditor,
    private val btnCash: Button,
    private val tvWaiting: TextView,
    private val book: Booking,
    private val returnCode: Int
): Function1<View, Unit> {
    override fun invoke(p1: View) {
        btnNo.isEnabled = false
        btnPartial.isEnabled = false
        btnTopUp.isEnabled = false
        btnYes.setVisible()
        tvMsg.setVisible()
        btnReSend.setVisible()
        if (feeEditor.cashEnabled) {
            btnCash.isEnabled = false
            btnCash.setInvisible()
        }
        tvWaiting.setText(R.string.waiting_for_change_payment)
        tvWaiting.setVisible()
        feeEditor.startPaymentTimer(btnYes, btnNo, btnPartial, btnCash, btnReSend, btnTopUp)
        // Both amounts are formatted in the booking's currency. A missing receipt or authAmount is
        // sent as 0.0, formatted the same way.
        val total = feeEditor.total
        (feeEditor.presenter!! as BookDetailPresenter).confirmPayment(
            feeEditor.bookId,
            book.psgUserId,
            returnCode,
            CurrencyFormatter.format(book.currencyISO, total),
            CurrencyFormatter.format(book.currencyISO, feeEditor.receipt?.authAmount?:0.0)
        )
    }
}
