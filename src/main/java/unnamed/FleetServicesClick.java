/*
 * Click handler for the main receipt's fleet-services icon, attached at the end of
 * bindFareDetails. It opens the same service-list dialog as the additional-services handler but
 * feeds it the receipt's fleet services, and it does nothing for a null or empty list.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class FleetServicesClick extends Lambda implements Function1 {
    public final BookingFare $receipt;
    public final ReceiptDetailFragment this$0;

    @Override
    public Object invoke(Object o) {
        this.invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(@NotNull View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        ArrayList<ServiceItem> fleetServices = this.$receipt.getFleetServices();
        if (fleetServices != null) {
           if (!fleetServices.isEmpty()) {
               this.this$0.showAddServicesDialog(fleetServices);
           }
        }

    }

    public FleetServicesClick(BookingFare $receipt, ReceiptDetailFragment $self) {
        super(1);
        this.$receipt = $receipt;
        this.this$0 = $self;
    }
}
