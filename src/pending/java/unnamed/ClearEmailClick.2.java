package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Clear button handler. Send is disabled at once, so an empty address cannot be submitted right
 * after clearing.
 */
public final class ClearEmailClick extends Lambda implements Function1 {
    public final EditText edtEmail;
    public final Button btnSend;

    @Override
    public Object invoke(Object view) {
        this.invoke((View) view);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        edtEmail.getText().clear();
        btnSend.setEnabled(false);
    }

    public ClearEmailClick(EditText edtEmail, Button btnSend) {
        super(1);
        this.edtEmail = edtEmail;
        this.btnSend = btnSend;
    }
}
