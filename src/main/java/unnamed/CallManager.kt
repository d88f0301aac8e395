package unnamed

import org.linphone.core.Core

/**
 * Holds the app's VoIP core, shared by all screens: register makes it for the driver's VoIP
 * account once a login is accepted; reset drops it when the account is cleared.
 */
class CallManager private constructor() {

    fun reset() {
        core = null
    }

    companion object {
        val instance = CallManager()
        var core: Core? = null

        /** The core of [account] (none for a driver without a VoIP account): its calls come from sip:username@domain. */
        fun register(account: ContactInfo.VoipAccount?) {
            core = account?.let { Core("sip:${it.username}@${it.domain}") }
        }
    }
}
