/*
 * Closes the bottom sheet, then starts a cash payment with the partial flag false, using the fee
 * editor's current payment type.
 */
package unnamed

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

class DismissAndUpdateClickListener(
    private val builder: BottomSheetDialog,
    private val feeEditor: FeeEditor
): Function1<View, Unit> {
    override fun invoke(p1: View) {
        builder.cancel()
        feeEditor.handleCashPayment(false, feeEditor.paymentType)
    }
}
