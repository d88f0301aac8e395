/*
 * Empties the amount field of the fare edit dialog when its clear icon is tapped, without touching
 * the receipt or closing the dialog.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ClearTextListener extends Lambda<Unit> implements Function1<View, Unit> {
   public final EditText $edtOtherFee;

   public ClearTextListener(EditText edtOtherFee) {
      super(1);
      this.$edtOtherFee = edtOtherFee;
   }

   @Override
   public Unit invoke(View it) {
      this.$edtOtherFee.setText(null);
      return Unit.INSTANCE;
   }
}
