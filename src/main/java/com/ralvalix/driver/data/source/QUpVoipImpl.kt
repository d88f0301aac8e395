package com.ralvalix.driver.data.source

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.ralvalix.driver.ui.voip.CallActivity
import global.taas.wez.driver.R
import unnamed.CallManager

/**
 * The app's VoIP caller over the shared Linphone core (CallManager.core).
 *
 * The Linphone core offers this build no way to dial out (only its current call), so a new call
 * is never placed: the user is told the device cannot make the call. If the core already has a
 * call, its call screen is shown instead.
 */
object QUpVoipImpl {

    fun startVoipCall(context: Context, callerId: String, sip: String, name: String?, bookId: String?) {
        val activeCall = CallManager.core?.currentCall
        if (activeCall != null) {
            val intent = CallActivity.start(context, activeCall.state, name = name)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return
        }
        // No core, or a core that cannot place the call from callerId to sip.
        Toast.makeText(context, R.string.device_not_support_call, Toast.LENGTH_LONG).show()
    }
}
