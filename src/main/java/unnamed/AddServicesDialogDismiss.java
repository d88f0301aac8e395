/*
 * Click handler that cancels the add-services dialog it was built with. showAddServicesDialog
 * wires it to that dialog's back button, and the untyped invoke delegates to the View overload and
 * returns Unit.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class AddServicesDialogDismiss extends Lambda implements Function1 {

    public final AlertDialog $addlDialog;

    public final void invoke(@NotNull View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        $addlDialog.cancel();
    }

    public AddServicesDialogDismiss(AlertDialog dialog) {
        super(1);
        this.$addlDialog = dialog;
    }

    @Override
    public Object invoke(Object o) {
        this.invoke((View) o);
        return Unit.INSTANCE;
    }
}
