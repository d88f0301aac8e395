package unnamed

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.DatePicker
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import java.util.Calendar

/** The date picker's Yes: the picked day becomes the birth date of the form. */
class DatePickerYesAction(
    private val calendar: Calendar,
    private val datePicker: DatePicker,
    private val fragment: BankInfoFragment,
    private val dialog: BottomSheetDialog
) : (View) -> Unit {
    override fun invoke(view: View) {
        calendar.set(datePicker.year, datePicker.month, datePicker.dayOfMonth)
        fragment.requireView().findViewById<TextInputEditText>(ViewIds.edtBirthDate)!!.setText(DateUtils.formatDate(calendar.time))
        dialog.dismiss()
    }
}

/** The date picker's No: closes it and keeps the date. */
class DatePickerNoAction(private val dialog: BottomSheetDialog) : (View) -> Unit {
    override fun invoke(view: View) = dialog.dismiss()
}

/**
 * After a save: hands the account on to the screen that opened the form ("isBankVerified",
 * "accName", "accNumber", see WithdrawFragment) and closes the form.
 */
class SaveSuccessAction(private val response: BankingInfoResponse, private val fragment: BankInfoFragment) : () -> Unit {
    override fun invoke() {
        val activity = fragment.activity ?: return
        val bank = response.response?.bankInfo
        activity.setResult(Activity.RESULT_OK, Intent()
            .putExtra("isBankVerified", response.response?.isVerified ?: false)
            .putExtra("accName", bank?.accountName)
            .putExtra("accNumber", bank?.bankNumber))
        activity.finish()
    }
}
