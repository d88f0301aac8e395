package com.ralvalix.driver.ui.dipatching

import android.app.KeyguardManager

/** The offer screen asked to take the lock screen away; the offer stays up whatever the answer. */
class DispatchDismissCallback : KeyguardManager.KeyguardDismissCallback()
