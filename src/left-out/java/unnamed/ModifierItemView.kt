/*
 * Builds one checkbox-style row for a menu item and, for items with modifier groups, a bottom
 * sheet listing the first group's modifiers. getView inflates the row, fills in the label, price
 * and selection state, and stores the row in container, so isSelected and the dialog handlers need
 * getView to have run first. A tap on the row's checkbox opens the modifier dialog, shows an
 * action message, or toggles the checkbox and reports the change through callback. In the dialog,
 * each child's callback recounts the selections, copies the result onto the row's checkbox and
 * rejects a pick past selectionMax, while Save writes the selected total price and field value
 * back into the row.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

class ModifierItemView(
    val context: Context,
    val rules: ItemRules,
    item: MenuItem
) : BaseItemView(item) {
    /**
     * Set only at the end of getView; reading isSelected before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var container: View

    @SuppressLint("InflateParams")
    override fun getView(): View {
        item.mapToNewModifier()

        val view = LayoutInflater.from(context)
            .inflate(R.layout.checkbox_row, null, false)

        // A non-null rule title takes precedence over the item's own name.
        view.findViewById<TextView>(R.id.tv_label).text = rules.titleLabel ?: item.name

        view.findViewById<TextView>(R.id.tv_label).setCompoundDrawablesRelativeWithIntrinsicBounds(ModifierIcons.iconFor(rules), 0, 0, 0)

        // A null isSellable counts as false, so the price is shown only for an explicit true.
        if(item.isSellable == true) {
            item.price?.let {
                view.findViewById<com.qupworld.lib.ui.TextView>(R.id.checkbox).text = CurrencyFormatter.format(it.iso, it.value)
            }
        }

        // A String value is parsed with toBoolean, so "TRUE" gives true and "yes" gives false.
        value?.let {
            item.isSelected = if(it is String) it.toBoolean() else it as Boolean
        }
        view.findViewById<com.qupworld.lib.ui.TextView>(R.id.checkbox).isSelected = item.isSelected

        view.findViewById<com.qupworld.lib.ui.TextView>(R.id.checkbox).onClick {
            // The order decides the action: an item with modifiers opens the dialog even if it is
            // also actionable, and only items that are neither get a plain toggle.
            when {
                item.hasModifiers() -> showModifierDialog(view)
                item.isActionable == true -> showActionDialog()
                else -> {
                    val newValue = !view.findViewById<com.qupworld.lib.ui.TextView>(R.id.checkbox).isSelected
                    view.findViewById<com.qupworld.lib.ui.TextView>(R.id.checkbox).isSelected = newValue

                    val response = callback?.invoke(Pair(ItemEvent.CHECK, newValue))
                    // Only an explicit false response vetoes the toggle; a null or non-Boolean
                    // response keeps the new state.
                    if(response is Boolean && !response)
                        view.findViewById<com.qupworld.lib.ui.TextView>(R.id.checkbox).isSelected = false
                }
            }
        }

        // Only the exact style "circle" gets the radio drawable; any other value, null included,
        // gets the checkbox drawable.
        val drawableRight = if(rules.style == "circle") R.drawable.radio_selector else R.drawable.checkbox_selector
        view.findViewById<com.qupworld.lib.ui.TextView>(R.id.checkbox).setCompoundDrawablesRelativeWithIntrinsicBounds( 0, 0, drawableRight, 0)
        // The checkbox accepts taps only when the item is fieldable or sellable.
        view.findViewById<com.qupworld.lib.ui.TextView>(R.id.checkbox).isEnabled = item.isFieldable == true || item.isSellable == true

        if(rules.showDivider == true) {
            view.findViewById<View>(R.id.view_divider).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(R.id.view_divider).visibility = View.GONE
        }

        container = view
        return view
    }

    /**
     * Reads and writes the live checkbox in container, not item.isSelected, so the two can differ
     * after a toggle.
     */
    var isSelected : Boolean
        get() = container.findViewById<com.qupworld.lib.ui.TextView>(R.id.checkbox).isSelected
        set(selected) { container.findViewById<com.qupworld.lib.ui.TextView>(R.id.checkbox).isSelected = selected }

    /**
     * Does nothing without an action message or a HostActivity; otherwise only the negative button
     * sends BACK, and only when rules.action equals "back" ignoring case.
     */
    private fun showActionDialog() {
        val message = rules.actionMessage ?: return

        (context as? HostActivity)?.showMessage(message, negativeOnClick = {
            if("back".equals(rules.action, ignoreCase = true))
                callback?.invoke(Pair(ItemEvent.BACK, ""))
        })
    }

    @SuppressLint("InflateParams")
    private fun showModifierDialog(container: View) {
        val dialog = (context as? HostActivity)?.createBottomSheetDialog() ?: return
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_container, null, false)
        dialogView.findViewById<LinearLayout>(R.id.ll_modifier).removeAllViews()

        // Only the first modifier group is shown.
        val group = item.modifierGroups?.get(0)
        val children = group?.modifiers
        childItems.clear()

        children?.forEach { child ->
            val view = ModifierViewFactory.create(child, context).also {
                it.callback = callback@{
                    // The count includes the pick just made, so the row is marked selected before
                    // any rejection; with selectionMax 2 a third pick gives count 3, allowed
                    // false, and that child is deselected.
                    val selectedCount = children.filter { it.isSelected }.count()
                    container.findViewById<com.qupworld.lib.ui.TextView>(R.id.checkbox).isSelected = selectedCount > 0
                    // Reject the selection once the group's maximum is exceeded
                    val allowed = group!!.selectionMax >= selectedCount
                    if(!allowed) child.isSelected = false
                    return@callback allowed
                }
            }
            dialogView.findViewById<LinearLayout>(R.id.ll_modifier).addView(view.getView())
        }

        dialogView.findViewById<TextView>(R.id.imv_close).onClick {
            dialog.cancel()
        }

        dialogView.findViewById<TextView>(R.id.imv_save).onClick {
            if(item.isSellable == true) {
                // Adds the prices of selected children only, but iso comes from the last child
                // that has a price, selected or not; prices 1.5 and 2.0 with only the second
                // selected give 2.0.
                var price = 0.0
                var iso : String? = null
                children?.forEach { child -> child.price?.let {
                    if (child.isSelected) price += it.value
                    iso = it.iso
                }}
                container.findViewById<com.qupworld.lib.ui.TextView>(R.id.checkbox).text = CurrencyFormatter.format(iso, price)
            }

            if(item.isFieldable == true) {
                // The first selected child's fieldValue is shown; tv_value is hidden when no child
                // is selected or that value is null.
                val display = children?.firstOrNull { it.isSelected }?.rules?.fieldValue
                container.findViewById<TextView>(R.id.tv_value).visibility = if(display == null) View.GONE else View.VISIBLE
                container.findViewById<TextView>(R.id.tv_value).text = display.toString()
            }

            // Fires MODIFIER with an empty payload after the row has been updated.
            callback?.invoke(Pair(ItemEvent.MODIFIER, ""))
        }

        dialog.setContentView(dialogView)
        dialog.show()
    }
}
