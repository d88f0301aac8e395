package unnamed

/**
 * Receives the reply to a socket login: the parsed reply (a JSON object arrives as a map, a
 * plain string as a String), or null when the login failed or timed out.
 */
fun interface SocketListener {
    fun onResponse(response: Any?)
}
