/*
 * Cancel-button handler for the send-mail dialog, which cancels the dialog captured at
 * construction. That dialog is null when showSendMailDialog found no activity, so the null check
 * turns the click into a no-op in that case.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class SendMailCancelClick extends Lambda implements Function1 {
    public final AlertDialog $dialog;

    @Override
    public Object invoke(Object o) {
        this.invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(@NotNull View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        Dialog dialog = this.$dialog;
        if (dialog != null) {
            dialog.cancel();
        }

    }

    public SendMailCancelClick(AlertDialog $dialog) {
        super(1);
        this.$dialog = $dialog;
    }
}
