/*
 * Click handler for the mail dialog's send button. It reads the typed address, asks the fragment's
 * presenter to mail the report for the fragment's current filter, and then closes the dialog. The
 * outcome comes back later on the presenter's streams that the fragment observes.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Sends the report to the entered address and closes the dialog.
 */
public final class SendMailClickListener implements Function1<View, Unit> {

    private final EditText edtMail;
    private final ReportFareDetailFragment fragment;
    private final AlertDialog dialog;

    public SendMailClickListener(EditText edtMail, ReportFareDetailFragment fragment, AlertDialog dialog) {
        this.edtMail = edtMail;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public Unit invoke(View v) {
        // The address is trimmed, so surrounding spaces typed into the field are not sent.
        String mail = edtMail.getText().toString().trim();
        assert fragment.getPresenter() != null;

        // Uses the same dates, type and currency as the listed report.
        fragment.getPresenter().sendMailReport(mail, fragment.reportFilter.getStartDate(),
                fragment.reportFilter.getEndDate(), fragment.reportFilter.getType(),
                fragment.reportFilter.getCurrency());
        // The dialog closes right after the request is made, without waiting for its result.
        if (dialog != null) {
            dialog.cancel();
        }
        return Unit.INSTANCE;
    }
}
