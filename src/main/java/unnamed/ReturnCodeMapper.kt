package unnamed

import global.taas.wez.driver.R

/** The message shown for a server return code that a screen does not handle itself. */
object ReturnCodeMapper {

    @JvmStatic
    fun getMessage(returnCode: Int): Int = when (returnCode) {
        525 -> R.string.error_server_unavailable
        else -> R.string.error_connection
    }
}
