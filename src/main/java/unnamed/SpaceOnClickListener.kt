package unnamed

import android.view.View

/** Clicks on the bottom bar ([SpaceNavigationView]). */
interface SpaceOnClickListener {
    fun onCentreButtonClick(centreButton: View)

    fun onItemClick(itemIndex: Int, itemName: String)

    fun onItemReselected(itemIndex: Int, itemName: String)
}
