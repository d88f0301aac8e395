package com.ralvalix.driver.ui.main

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Closes the sheet and opens the file chooser with option 5.
 */
class HideSheetClick(private val dialog: BottomSheetDialog, private val activity: MainActivity) : ((View) -> Unit) {
    /**
     * The sheet closes first, then the chooser opens with option 5.
     */
    override fun invoke(it: View) {
        dialog.cancel()
        activity.openFileChooser(5)
    }
}
