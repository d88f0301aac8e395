package com.ralvalix.driver.ui.voip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import global.taas.wez.driver.R
import org.linphone.core.Call
import unnamed.CallManager

/**
 * The VoIP call screen: shows who is on the call and the call's state; hanging up ends the core's
 * current call and closes the screen.
 */
class CallActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.call_act)
        findViewById<TextView>(R.id.tvCallerName)?.text = intent.getStringExtra(EXTRA_NAME).orEmpty()
        findViewById<TextView>(R.id.tvCallState)?.text = intent.getStringExtra(EXTRA_STATE).orEmpty()
        findViewById<View>(R.id.btnHangUp).setOnClickListener {
            CallManager.core?.currentCall?.terminate()
            finish()
        }
    }

    companion object {
        private const val EXTRA_STATE = "state"
        private const val EXTRA_NAME = "name"

        fun start(context: Context, state: Call.State, name: String? = null): Intent {
            return Intent(context, CallActivity::class.java)
                .putExtra(EXTRA_STATE, state.name)
                .putExtra(EXTRA_NAME, name)
        }

        /**
         * For an incoming call: the caller shown is the number it came through, or else its SIP
         * contact.
         */
        fun getIntent(context: Context, state: Call.State, contactViaDid: String?, remoteContact: String?): Intent {
            val name = if (contactViaDid.isNullOrEmpty()) remoteContact else contactViaDid
            return start(context, state, name = name)
        }
    }
}
