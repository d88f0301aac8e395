/*
 * Click handler that empties the amount field's current text in place.
 */
package unnamed

import android.view.View
import android.widget.EditText

class ClearAmountClickListener(private val edtAmount: EditText): Function1<View, Unit> {
    override fun invoke(p1: View) {
        edtAmount.text.clear()
    }
}
