/*
 * Click handler that cancels the dialog it was built with; when that dialog is null, a click does
 * nothing except return Unit.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CancelDialogClickListener implements Function1<View, Unit> {
    private final AlertDialog dialog;

    public CancelDialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Unit invoke(View v) {
        if (dialog != null) dialog.cancel();
        return Unit.INSTANCE;
    }
}
