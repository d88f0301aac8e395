package com.ralvalix.driver.ui.main

import android.view.View
import unnamed.AppDialog

/**
 * Cancels the dialog.
 */
class DismissSheetClick(private val dialog: AppDialog) : ((View) -> Unit) {
    /**
     * The view argument is ignored.
     */
    override fun invoke(it: View) {
        dialog.cancel()
    }
}
