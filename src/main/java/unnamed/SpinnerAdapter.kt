package unnamed

import android.content.Context
import android.widget.ArrayAdapter

/** Plain texts for a spinner or a suggestion list; [dropDown] shows them as a spinner's drop-down rows. */
class SpinnerAdapter(context: Context, dropDown: Boolean = false) :
    ArrayAdapter<String?>(context, android.R.layout.simple_list_item_1) {
    init {
        if (dropDown) setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
