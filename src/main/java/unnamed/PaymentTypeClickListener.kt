/*
 * Confirms a non-partial payment with the received amount, then cancels the return-change dialog.
 * For payment type 1 the amount is passed as the fourth positional argument; for any other type,
 * or null, it is passed as paxAmount.
 */
package unnamed

import android.view.View

class PaymentTypeClickListener(private val paymentType: Int?, private val feeEditor: FeeEditor): Function1<View, Unit> {
    override fun invoke(p1: View) {
        if (paymentType != null && paymentType == 1) {
            feeEditor.confirmAndComplete(false, paymentType, false, feeEditor.receivedAmount)
        } else {
            feeEditor.confirmAndComplete(false, paymentType, false, paxAmount = feeEditor.receivedAmount)
        }
        feeEditor.returnChangeDialog?.cancel()
    }
}
