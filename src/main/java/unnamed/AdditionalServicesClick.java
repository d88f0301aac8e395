/*
 * Click handler for the subtotal sheet's additional-services icon. It reads the receipt's
 * additional services and asks the owning fragment to list them in a dialog. Nothing happens when
 * the list is null or empty, so a tap never opens a blank dialog.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class AdditionalServicesClick extends Lambda implements Function1 {
    public final BookingFare $receipt;
    public final ReceiptDetailFragment this$0;

    @Override
    public Object invoke(Object o) {
        this.invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(@NotNull View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        ArrayList<ServiceItem> additionalServices = this.$receipt.getAdditionalServices();
        if (additionalServices != null) {
            if (!additionalServices.isEmpty()) {
                this.this$0.showAddServicesDialog(additionalServices);
            }
        }
    }

    public AdditionalServicesClick(BookingFare $receipt, ReceiptDetailFragment $self) {
        // super(1) gives the Kotlin Lambda base an arity of one argument.
        super(1);
        this.$receipt = $receipt;
        this.this$0 = $self;
    }
}
