/*
 * Sends the fare report by mail when the dialog's button is tapped. It trims the typed address and
 * reads the dates, payment type and currency from the fragment's params. It then asks the
 * fragment's view model to mail the report and cancels the dialog. A null view model, date or
 * currency makes a checkNotNull throw before anything is sent.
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

public final class ReportFareSendMailClick extends Lambda implements Function1 {

    public final EditText edtEmail;
    public final ReportFareDetailFragment2 fragment;
    public final AlertDialog dialog;

    @Override
    public Object invoke(Object view) {
        // The generic entry casts its argument to View, so a non-View argument throws
        // ClassCastException.
        this.invoke((View) view);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        String email = edtEmail.getText().toString();
        int st = 0;
        int index = email.length() - 1;
        boolean startFound = false;

        // strips characters up to and including the space from both ends
        while (st <= index) {
            // The start index is examined until a non-blank character is found, and the end index
            // after that.
            int position = !startFound ? st : index;
            boolean isBlank = Intrinsics.compare(email.charAt(position), 32) <= 0;
            if (!startFound) {
                if (!isBlank) {
                    startFound = true;
                } else {
                    st++;
                }
            } else {
                if (!isBlank) {
                    break;
                }
                index--;
            }
        }

        // An all-blank input leaves st past index, so the address becomes empty; for example "  "
        // gives st 2 and index 1.
        email = email.subSequence(st, index + 1).toString();
        ReportFareDetailViewModel viewModel = (ReportFareDetailViewModel) fragment.getPresenter();
        Intrinsics.checkNotNull(viewModel);
        String startDate = fragment.params.getStartDate();
        Intrinsics.checkNotNull(startDate);
        String endDate = fragment.params.getEndDate();
        Intrinsics.checkNotNull(endDate);
        int type = fragment.params.getType();
        String currency = fragment.params.getCurrency();
        Intrinsics.checkNotNull(currency);
        viewModel.sendMailReport(email, startDate, endDate, type, currency);
        Dialog currentDialog = dialog;
        if (currentDialog != null) {
            currentDialog.cancel();
        }

    }

    public ReportFareSendMailClick(EditText edtEmail, ReportFareDetailFragment2 fragment, AlertDialog dialog) {
        // Arity 1: the lambda takes the clicked view.
        super(1);
        this.edtEmail = edtEmail;
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
