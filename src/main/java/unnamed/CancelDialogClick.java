/*
 * Click handler for a dialog's cancel button, in Kotlin function form over the clicked View, that
 * cancels the AlertDialog given when it was built.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CancelDialogClick extends Lambda implements Function1 {
    public final AlertDialog dialog;

    @Override
    public Object invoke(Object view) {
        this.invoke((View) view);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        Dialog currentDialog = dialog;
        // The dialog is null when no builder could be made, and then a click does nothing.
        if (currentDialog != null) {
            currentDialog.cancel();
        }

    }

    public CancelDialogClick(AlertDialog dialog) {
        super(1);
        this.dialog = dialog;
    }
}
