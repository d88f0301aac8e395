/*
 * Enables the edit button only for non-empty text other than "." that, when the limit is active,
 * parses to at most limitValue.
 */
package unnamed

import android.view.View

class EditButtonEnabler(
    private val btnEdit: View,
    private val limitActive: Boolean,
    private val limitValue: Double
): Function1<String, Unit> {
    override fun invoke(p1: String) {
        btnEdit.isEnabled =
            p1.isNotEmpty() && p1 != "." && (!limitActive || p1.toDouble() <= limitValue)
    }
}
