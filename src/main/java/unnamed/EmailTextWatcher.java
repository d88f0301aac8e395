package unnamed;

import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Enables the send button only while the entered text is a valid address.
 */
public final class EmailTextWatcher implements Function1<String, Unit> {

    private final Button btnSend;

    public EmailTextWatcher(Button btnSend) {
        this.btnSend = btnSend;
    }

    /**
     * Runs on every text change, so the button state always matches the current text, including
     * after it is cleared.
     */
    @Override
    public Unit invoke(String text) {
        btnSend.setEnabled(EmailValidator.INSTANCE.isValid(text));
        return Unit.INSTANCE;
    }
}
