package unnamed

import global.taas.wez.driver.R

/** The message shown for a server return code that a screen does not handle itself. */
object ReturnCodeMapper {

    @JvmStatic
    fun getMessage(returnCode: Int): Int = when (returnCode) {
        // 0: no answer came (the code of the reply a failed request gives)
        0 -> R.string.error_connection
        525 -> R.string.error_server_unavailable
        else -> R.string.error_request_refused
    }
}
