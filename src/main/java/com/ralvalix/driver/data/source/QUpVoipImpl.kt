package com.ralvalix.driver.data.source

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.ralvalix.driver.ui.voip.CallActivity
import global.taas.wez.driver.R
import unnamed.CallManager

/**
 * The app's VoIP caller over the shared Linphone core (CallManager.core), which the driver's VoIP
 * account registered at the login.
 */
object QUpVoipImpl {

    /**
     * Places the call to [sip] (a SIP address, or a user name of the driver's SIP domain) from the
     * driver's account, or takes the call already on, and shows its call screen with [name]. With
     * no core (no VoIP account on this device) or a call the core could not place, the user is
     * told the device cannot make the call.
     */
    fun startVoipCall(context: Context, callerId: String, sip: String, name: String?, bookId: String?) {
        val core = CallManager.core
        val call = core?.currentCall ?: core?.invite(sip)
        if (call == null) {
            Toast.makeText(context, R.string.device_not_support_call, Toast.LENGTH_LONG).show()
            return
        }
        val intent = CallActivity.start(context, call.state, name = name)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
