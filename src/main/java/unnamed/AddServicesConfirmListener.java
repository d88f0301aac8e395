/*
 * Handles the OK tap of the add-services dialog. It sums the fee of the service list in the
 * receipt's currency and stores both the list and the fee on the fragment. It then shows the
 * formatted fee, enables saving, recomputes the subtotal and closes the dialog.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.qupworld.lib.ui.TextView;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AddServicesConfirmListener extends Lambda<Unit> implements Function1<View, Unit> {
    public final ArrayList<ServiceItem> $services;
    public final PaymentSubTotalFragment this$0;
    public final AlertDialog $alterDialog;

    public AddServicesConfirmListener(ArrayList<ServiceItem> services, PaymentSubTotalFragment fragment, AlertDialog alterDialog) {
        super(1);
        this.$services = services;
        this.this$0 = fragment;
        this.$alterDialog = alterDialog;
    }

    @Override
    public Unit invoke(View it) {
        // The fee comes from the same list instance the dialog's adapter displays, so it reflects
        // that list as it stands when OK is tapped.
        double totalFee = ServiceItem.Companion.totalFee(this.$services, this.this$0.getReceipt().getCurrencyISO());
        this.this$0.setServices(this.$services);
        this.this$0.getReceipt().setServiceFee(totalFee);
        ((TextView) this.this$0.findCachedView(ViewIds.tvAddServices)).setText(CurrencyFormatter.INSTANCE.format(this.this$0.getReceipt().getCurrencyISO(), this.this$0.getReceipt().getServiceFee()));
        this.this$0.enableSaveButton();
        this.this$0.updateSubTotal();
        this.$alterDialog.cancel();
        return Unit.INSTANCE;
    }
}
