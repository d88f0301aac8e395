/*
 * Cancel-button handler for the email dialog: cancels the dialog it was given. The dialog is null
 * when the fragment had no host activity, and then a click does nothing.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DismissDialogClick extends Lambda implements Function1 {
    public final AlertDialog dialog;

    @Override
    public Object invoke(Object o) {
        invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        Dialog dialog1 = dialog;
        if (dialog1 != null) {
            // cancel() runs any cancel listener and then dismisses the dialog.
            dialog1.cancel();
        }
    }

    public DismissDialogClick(AlertDialog alertDialog) {
        super(1);
        this.dialog = alertDialog;
    }
}
