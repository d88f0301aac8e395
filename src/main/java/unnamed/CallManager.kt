package unnamed

import org.linphone.core.Core

/**
 * Holds the app's VoIP core, shared by all screens; reset drops it when the account is cleared.
 */
class CallManager private constructor() {

    fun reset() {
        core = null
    }

    companion object {
        val instance = CallManager()
        var core: Core? = null
    }
}
