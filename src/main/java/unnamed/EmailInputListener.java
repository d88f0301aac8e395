/*
 * Text-change handler that enables the send button only while the current text passes
 * EmailValidator, and disables it otherwise; the generic invoke casts its argument to String.
 */
package unnamed;

import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EmailInputListener extends Lambda implements Function1 {
    public final Button btnSend;

    @Override
    public Object invoke(Object text) {
        this.invoke((String) text);
        return Unit.INSTANCE;
    }

    public final void invoke(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        boolean enable = EmailValidator.INSTANCE.isValid(it);
        btnSend.setEnabled(enable);
    }

    public EmailInputListener(Button btnSend) {
        super(1);
        this.btnSend = btnSend;
    }
}
