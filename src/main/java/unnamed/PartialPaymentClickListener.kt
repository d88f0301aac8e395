/*
 * Confirms and completes the payment with the given partial flag, then cancels the return-change
 * dialog if one exists. It passes paxAmount for every payment type except 1.
 */
package unnamed

import android.view.View

class PartialPaymentClickListener(private val paymentType: Int?, private val feeEditor: FeeEditor, private val partial: Boolean, private val paxAmount: Double?): Function1<View, Unit> {
    override fun invoke(p1: View) {
        // A null payment type takes the else branch.
        if(paymentType != null && paymentType == 1){
            feeEditor.confirmAndComplete(partial, paymentType, false)
        }
        else {
            feeEditor.confirmAndComplete(partial, paymentType, false, paxAmount = paxAmount)
        }
        feeEditor.returnChangeDialog?.cancel()
    }
}
