/*
 * Send-button handler for the send-mail dialog. It takes the typed address, asks the fragment's
 * presenter to send the receipt for the current booking, then cancels the dialog. The request is
 * only handed off here, and the dialog closes without waiting for any result.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class SendMailClick extends Lambda implements Function1 {
    public final EditText $edtEmail;
    public final ReceiptDetailFragment this$0;
    public final AlertDialog $dialog;

    @Override
    public Object invoke(Object o) {
        this.invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(@NotNull View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Strips leading and trailing control characters and spaces
        String email = this.$edtEmail.getText().toString().trim();
        DeliveryDetailViewModel presenter = (DeliveryDetailViewModel) this.this$0.getPresenter();
        Intrinsics.checkNotNull(presenter);
        BookingFare receipt = this.this$0.receipt;
        // Presenter, receipt and book id must all be non-null. checkNotNull throws
        // NullPointerException before sendReceipt is reached if any of them is missing.
        Intrinsics.checkNotNull(receipt);
        String bookId = receipt.getBookId();
        Intrinsics.checkNotNull(bookId);
        presenter.sendReceipt(email, bookId, 2);
        Dialog dialog = this.$dialog;
        // The dialog is null when showSendMailDialog had no activity.
        if (dialog != null) {
            dialog.cancel();
        }

    }

    public SendMailClick(EditText $edtEmail, ReceiptDetailFragment fragment, AlertDialog $dialog) {
        super(1);
        this.$edtEmail = $edtEmail;
        this.this$0 = fragment;
        this.$dialog = $dialog;
    }
}
