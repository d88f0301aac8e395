package unnamed

import android.content.Context
import android.widget.ArrayAdapter

/** The place search's suggestions, one line of text each. */
class LocationAdapter(context: Context) :
    ArrayAdapter<PlaceAutocomplete>(context, android.R.layout.simple_list_item_1)
