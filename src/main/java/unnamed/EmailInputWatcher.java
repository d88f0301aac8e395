/*
 * Text-change callback for the send-mail dialog's address field. On each change it passes the
 * whole current text to EmailValidator and enables the send button exactly when that check returns
 * true.
 */
package unnamed;

import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class EmailInputWatcher extends Lambda implements Function1 {
    public final Button $btnSend;

    @Override
    public Object invoke(Object o) {
        this.invoke((String) o);
        return Unit.INSTANCE;
    }

    public final void invoke(@NotNull String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        this.$btnSend.setEnabled(EmailValidator.INSTANCE.isValid(it));
    }

    public EmailInputWatcher(Button $btnSend) {
        super(1);
        this.$btnSend = $btnSend;
    }
}
