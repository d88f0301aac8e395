/*
 * Passes MainActivity's mWebView to ViewUtils.show when invoked; it takes no input, so it can
 * serve as a plain callback.
 */
package com.ralvalix.driver.ui.main

import kotlinx.android.synthetic.main.main_act.mWebView
import unnamed.ViewUtils

/**
 * Shows the web view again.
 */
class ReloadWebViewAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        ViewUtils.show(activity.mWebView)
    }
}
