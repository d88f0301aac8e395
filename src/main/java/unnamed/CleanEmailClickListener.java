/*
 * Click handler that resets the mail dialog's address field and send button. It returns Unit so it
 * fits the Function1 form that UtilsKt.setOnUserClickListener is given in the fragment.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Clears the entered address and disables the send button.
 */
public final class CleanEmailClickListener implements Function1<View, Unit> {
    private final EditText edtMail;
    private final Button btnSend;

    public CleanEmailClickListener(EditText edtMail, Button btnSend) {
        this.edtMail = edtMail;
        this.btnSend = btnSend;
    }

    @Override
    public Unit invoke(View v) {
        edtMail.getText().clear();
        // Send stays disabled until an EmailTextWatcher on the same field sees a valid address
        // again.
        btnSend.setEnabled(false);
        return Unit.INSTANCE;
    }
}
