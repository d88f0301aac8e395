/*
 * Turns a dialog's confirm button on or off on each text change, depending on whether the text is
 * a usable amount within an optional limit.
 */
package unnamed;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ButtonToggleListener extends Lambda<Unit> implements Function1<String, Unit> {
   public final View $btnEdit;
   public final boolean $limitActive;
   public final double $limitValue;

   public ButtonToggleListener(View btnEdit, boolean limitActive, double limitValue) {
      super(1);
      this.$btnEdit = btnEdit;
      this.$limitActive = limitActive;
      this.$limitValue = limitValue;
   }

   @Override
   public Unit invoke(String it) {
      View button = this.$btnEdit;
      boolean enabled;
      // Parsing happens only when the limit is active. With a limit of 50, "50" enables the
      // button, while "60", "." or an empty text disable it.
      if (it.length() > 0 && !".".equals(it) && (!this.$limitActive || Double.parseDouble(it) <= this.$limitValue)) {
         enabled = true;
      } else {
         enabled = false;
      }

      button.setEnabled(enabled);
      return Unit.INSTANCE;
   }
}
