/*
 * Text-change handler for the email field: after every edit, the send button is enabled only while
 * EmailValidator accepts the current text, so an invalid or emptied address disables it.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.widget.Button;

public final class EmailTextChange extends Lambda implements Function1 {
    public final Button btnSend;

    @Override
    public Object invoke(Object o) {
        invoke((String) o);
        return Unit.INSTANCE;
    }

    public final void invoke(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        btnSend.setEnabled(EmailValidator.INSTANCE.isValid(it));
    }

    public EmailTextChange(Button button) {
        super(1);
        this.btnSend = button;
    }
}
