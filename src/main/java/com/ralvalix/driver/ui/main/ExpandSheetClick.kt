package com.ralvalix.driver.ui.main

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Closes the sheet and opens the file chooser with option 3.
 */
class ExpandSheetClick(private val dialog: BottomSheetDialog, private val activity: MainActivity) : ((View) -> Unit) {
    /**
     * The sheet is cancelled before the chooser opens, so the two never show at the same time.
     */
    override fun invoke(it: View) {
        dialog.cancel()
        activity.openFileChooser(3)
    }
}
