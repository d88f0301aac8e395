/*
 * Closes the fare edit dialog without applying the typed value and calls hideProgress on the
 * owning fragment. The receipt and the save button are left as they were.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CancelDialogListener extends Lambda<Unit> implements Function1<View, Unit> {
    public final AlertDialog $dialog;
    public final PaymentSubTotalFragment this$0;

    public CancelDialogListener(AlertDialog dialog, PaymentSubTotalFragment fragment) {
        super(1);
        this.$dialog = dialog;
        this.this$0 = fragment;
    }

    @Override
    public Unit invoke(View it) {
        this.$dialog.cancel();
        this.this$0.hideProgress();
        return Unit.INSTANCE;
    }
}
