/*
 * Click listener that cancels whichever dialog it was built with and does nothing else.
 */
package com.ralvalix.driver.ui.main

import android.view.View
import androidx.appcompat.app.AppCompatDialog

/**
 * Cancels the dialog.
 */
class DismissSheetClick(private val dialog: AppCompatDialog) : ((View) -> Unit) {
    override fun invoke(it: View) {
        dialog.cancel()
    }
}
