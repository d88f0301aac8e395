package unnamed

import android.view.View
import android.widget.EditText
import android.widget.TextView

class OtherFeeSaveClickListener(
    private val edtOtherFee: EditText,
    private val type: FeeEditor.FeeType,
    private val feeEditor: FeeEditor,
    private val tvValue: TextView,
    private val dialog: AlertDialog
): Function1<View, Unit> {
    override fun invoke(p1: View) {
        // This throws when the text is empty or not a number.
        val newValue = edtOtherFee.text.toString().toDouble()
        when (type) {
            FeeEditor.FeeType.BASIC -> feeEditor.receipt!!.fare = newValue
            FeeEditor.FeeType.TOLL -> feeEditor.receipt!!.tollFee = newValue
            FeeEditor.FeeType.TIP -> feeEditor.receipt!!.tipEdit = newValue
            FeeEditor.FeeType.TAX -> feeEditor.receipt!!.taxEdit = newValue
            FeeEditor.FeeType.OTHER -> feeEditor.receipt!!.otherFees = newValue
            else -> {}
        }
        // Read before saving, so the decision to close the dialog uses the state from before the
        // save.
        val refreshed = feeEditor.refreshed
        (feeEditor.presenter!! as BookDetailPresenter).saveReceipt(feeEditor.receipt!!)
        tvValue.text = CurrencyFormatter.format(feeEditor.receipt!!.currencyISO, newValue)
        // If refreshed is false, the dialog stays open even though the value was saved.
        if (refreshed) {
            dialog.cancel()
        }
    }
}
