/*
 * Click handler that cancels the given dialog and does nothing else.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog

class DialogCancelClickListener(private val dialog: AlertDialog): Function1<View, Unit> {
    override fun invoke(p1: View) {
        dialog.cancel()
    }
}
