/*
 * Clear-icon handler for the email dialog: empties the address field and disables the send button
 * directly, so sending stays off until EmailTextChange re-enables it for valid typed text.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ClearEmailClick extends Lambda implements Function1 {
    public final EditText edtEmail;
    public final Button btnSend;

    /**
     * Generic Function1 entry point; it casts the argument to View, so a non-View argument throws
     * ClassCastException.
     */
    @Override
    public Object invoke(Object o) {
        invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        edtEmail.getText().clear();
        btnSend.setEnabled(false);
    }

    public ClearEmailClick(EditText edtEmail, Button button) {
        super(1);
        this.edtEmail = edtEmail;
        this.btnSend = button;
    }
}
