/*
 * Saves an edited fee from the dialog. It parses the entered amount and writes it to the receipt
 * field picked by the fee type. It then saves the receipt through the view model, shows the
 * formatted amount in the label, and closes the dialog only when the editor reports refreshed.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import android.widget.EditText
import android.widget.TextView

class OtherFeeSaveClickListener(
    private val edtOtherFee: EditText,
    private val type: PaymentFragment.FeeType,
    private val feeEditor: PaymentFragment,
    private val tvValue: TextView,
    private val dialog: AlertDialog
): Function1<View, Unit> {
    override fun invoke(p1: View) {
        // Empty or non-numeric text is ignored and the dialog stays open.
        val newValue = edtOtherFee.text.toString().toDoubleOrNull() ?: return
        // Types not listed here leave the receipt unchanged, yet the receipt is still saved and
        // the label still shows the new value.
        when (type) {
            PaymentFragment.FeeType.BASIC -> feeEditor.receipt!!.fare = newValue
            PaymentFragment.FeeType.TOLL -> feeEditor.receipt!!.tollFee = newValue
            PaymentFragment.FeeType.TIP -> feeEditor.receipt!!.tipEdit = newValue
            PaymentFragment.FeeType.TAX -> feeEditor.receipt!!.taxEdit = newValue
            PaymentFragment.FeeType.OTHER -> feeEditor.receipt!!.otherFees = newValue
            else -> {}
        }
        // refreshed is read before saveReceipt runs, so whether the dialog closes depends on the
        // state before saving.
        val refreshed = feeEditor.refreshed
        (feeEditor.presenter!! as BooksViewModel).saveReceipt(feeEditor.receipt!!)
        tvValue.text = CurrencyFormatter.format(feeEditor.receipt!!.currencyISO, newValue)
        if (refreshed) {
            dialog.cancel()
        }
    }
}
