/*
 * Applies the amount typed in the fare edit dialog to the receipt when its confirm button is
 * tapped. The parsed value goes to the fare for BASIC and to other fees for every other type. It
 * is then shown formatted on the row that opened the dialog, after which the save button is
 * enabled, the subtotal is recomputed and the dialog is closed.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FareConfirmListener extends Lambda<Unit> implements Function1<View, Unit> {
   public final EditText $edtOtherFee;
   public final PaymentFragment.FeeType $type;
   public final PaymentSubTotalFragment this$0;
   public final TextView $tvValue;
   public final AlertDialog $dialog;

   public FareConfirmListener(EditText edtOtherFee, PaymentFragment.FeeType type, PaymentSubTotalFragment fragment, TextView tvValue, AlertDialog dialog) {
      super(1);
      this.$edtOtherFee = edtOtherFee;
      this.$type = type;
      this.this$0 = fragment;
      this.$tvValue = tvValue;
      this.$dialog = dialog;
   }

   @Override
   public Unit invoke(View it) {
      // Empty or non-numeric text is ignored and the dialog stays open.
      Double parsed = kotlin.text.StringsKt.toDoubleOrNull(this.$edtOtherFee.getText().toString());
      if (parsed == null) {
         return Unit.INSTANCE;
      }
      double value = parsed;
      switch (this.$type) {
         case BASIC:
            this.this$0.getReceipt().setFare(value);
            break;
         default:
            this.this$0.getReceipt().setOtherFees(value);
            break;
      }
      // The label shows the parsed value itself rather than a value read back from the receipt.
      this.$tvValue.setText(CurrencyFormatter.INSTANCE.format(this.this$0.getReceipt().getCurrencyISO(), value));
      this.this$0.enableSaveButton();
      this.this$0.updateSubTotal();
      this.$dialog.cancel();
      return Unit.INSTANCE;
   }
}
