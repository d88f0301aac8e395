/*
 * Send-button handler for the email dialog: trims the typed address, asks the view model to send
 * the booking's receipt, then cancels the dialog right away. Success or failure is reported later
 * through the fragment's receipt observers.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

public final class SendEmailClick extends Lambda implements Function1 {
    public final EditText edtEmail;
    public final DeliveryDetailFragment fragment;
    public final AlertDialog dialog;

    @Override
    public Object invoke(Object o) {
        invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        String email = edtEmail.getText().toString();
        int length = email.length() - 1;
        boolean match = false;
        int i = 0;
        // trims characters up to ' ' from both ends
        while (i <= length) {
            // A character counts as blank when its code is 32 or lower. The first pass moves i
            // right; once a non-blank is found, match flips and length moves left.
            boolean blank = Intrinsics.compare(email.charAt(match ? length : i), 32) <= 0;
            if (match) {
                if (!blank) {
                    break;
                }
                length--;
            } else if (blank) {
                i++;
            } else {
                match = true;
            }
        }
        email = email.subSequence(i, length + 1).toString();
        BaseViewModel presenter = fragment.getPresenter();
        Intrinsics.checkNotNull(presenter);
        DeliveryDetailViewModel deliveryDetailViewModel = (DeliveryDetailViewModel) presenter;
        BookingFare booking = fragment.booking;
        Intrinsics.checkNotNull(booking);
        String bookId = booking.getBookId();
        Intrinsics.checkNotNull(bookId);
        // Presenter, booking and book id must all be non-null; otherwise checkNotNull throws
        // before any request is made.
        deliveryDetailViewModel.sendReceipt(email, bookId, 6);
        Dialog dialog1 = dialog;
        if (dialog1 != null) {
            dialog1.cancel();
        }
    }

    public SendEmailClick(EditText edtEmail, DeliveryDetailFragment fragment, AlertDialog dialog) {
        super(1);
        this.edtEmail = edtEmail;
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
