/*
 * Handler for the send-mail dialog's clear icon. It empties the address field in place and then
 * disables the send button.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class SendMailCleanClick extends Lambda implements Function1 {
    public final EditText $edtEmail;
    public final Button $btnSend;

    @Override
    public Object invoke(Object o) {
        this.invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(@NotNull View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        this.$edtEmail.getText().clear();
        // This runs after the clear, so the button ends up disabled even if the text-change
        // callback fired by clearing had enabled it.
        this.$btnSend.setEnabled(false);
    }

    public SendMailCleanClick(EditText $edtEmail, Button $btnSend) {
        super(1);
        this.$edtEmail = $edtEmail;
        this.$btnSend = $btnSend;
    }
}
