/*
 * Decides what happens after the payment response. An explicit cache value of false sends control
 * to handlePaymentType with the current payment type; any other case lets the fee editor set the
 * button states from the response.
 */
package unnamed

import android.view.View
import android.widget.Button

class ResponseCheckClickListener(
    private val response: PaymentResult,
    private val feeEditor: FeeEditor,
    private val btnYes: Button,
    private val btnReSend: Button,
    private val btnNo: Button,
    private val btnPartial: Button,
    private val btnCash: Button,
    private val btnTopUp: Button,
    private val book: Booking,
    private val returnCode: Int
): Function1<View, Unit> {
    override fun invoke(p1: View) {
        // A null response or null cache does not match false, so it falls to the button-state
        // branch.
        if (response.response?.cache == false) {
            feeEditor.handlePaymentType(false, feeEditor.paymentType, false)
        } else {
            feeEditor.applyButtonStates(
                btnYes,
                btnReSend,
                btnNo,
                btnPartial,
                btnCash,
                btnTopUp,
                book,
                returnCode,
                response
            )
        }
    }
}
