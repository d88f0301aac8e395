/*
 * Cancels the dialog it was built with. In the add-services dialog this closes it without storing
 * the service list or fee on the fragment.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DismissDialogListener extends Lambda<Unit> implements Function1<View, Unit> {
    public final AlertDialog $alterDialog;

    public DismissDialogListener(AlertDialog alterDialog) {
        super(1);
        this.$alterDialog = alterDialog;
    }

    @Override
    public Unit invoke(View it) {
        this.$alterDialog.cancel();
        return Unit.INSTANCE;
    }
}
