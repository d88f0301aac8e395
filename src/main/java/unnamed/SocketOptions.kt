package unnamed

import io.socket.client.IO

/**
 * The socket.io options the app connects with: a new manager for every connect (so a new host is
 * really used) and the client's own reconnection, which AbstractSocketClient watches through its
 * reconnect events.
 */
class SocketOptions : IO.Options() {
    init {
        forceNew = true
        reconnection = true
        reconnectionDelay = 1000
        reconnectionDelayMax = 5000
        timeout = 20000
    }
}
