package com.ralvalix.driver.ui.main

import android.net.Uri

/**
 * Hands the chosen files to the pending file chooser callback.
 */
class FileChooserResultHandler(private val activity: MainActivity, private val results: Array<Uri>?) {
    fun run() {
        activity.dismissLoading()
        // A null result tells the web chooser that nothing was picked, and the callback is cleared
        // so it is answered only once.
        activity.fileUploadCallback?.onReceiveValue(results)
        activity.fileUploadCallback = null
    }
}
