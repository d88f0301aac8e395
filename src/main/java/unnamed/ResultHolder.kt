package unnamed

import android.content.Context

/**
 * Reply of "streetSharing". VerifyResult is a refused verification as shown to the driver:
 * verifyResponse gives the server's message when there is one, else the return code.
 */
class ResultHolder {
    var returnCode: Int = 0
    var message: String? = null
    /** The trip the server made, when it took the request. */
    var response: Booking? = null

    class VerifyResult(val returnCode: Int, val message: String?) {
        @Suppress("UNUSED_PARAMETER")
        fun verifyResponse(context: Context): Any =
            if (!message.isNullOrEmpty()) message else returnCode
    }
}
