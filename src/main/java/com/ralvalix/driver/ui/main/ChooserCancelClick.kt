/*
 * Cancels the chooser sheet and answers the pending file chooser callback with null, then clears
 * it so it is answered only once.
 */
package com.ralvalix.driver.ui.main

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Calls off the choosing
 */
class ChooserCancelClick(private val dialog: BottomSheetDialog, private val activity: MainActivity) : ((View) -> Unit) {
    override fun invoke(it: View) {
        dialog.cancel()
        activity.fileUploadCallback?.onReceiveValue(null)
        activity.fileUploadCallback = null
    }
}
