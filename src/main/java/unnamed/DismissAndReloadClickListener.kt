/*
 * Click handler that cancels the dialog, then calls the fee editor's hideProgress.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissAndReloadClickListener(private val dialog: AlertDialog, private val feeEditor: FeeEditor): Function1<View, Unit> {
    override fun invoke(p1: View) {
        dialog.cancel()
        feeEditor.hideProgress()
    }
}
