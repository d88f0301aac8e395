/*
 * Click handler that empties the other-fee field by setting its text to null.
 */
package unnamed

import android.view.View
import android.widget.EditText

class ClearOtherFeeClickListener(private val edtOtherFee: EditText): Function1<View, Unit> {
    override fun invoke(p1: View) {
        edtOtherFee.setText(null)
    }
}
