package unnamed

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.socket.client.IO
import io.socket.emitter.Emitter
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * The app's one socket connection (injected into RemoteDataSource).
 *
 * Emits other than WOA wait for the `connected` flag, which this class sets once the server has
 * answered the "login" event; a reconnect clears it and sends the last login again, so emits
 * queued meanwhile go out on the new session. disconnect() forgets the login.
 */
@Singleton
class SocketClient @Inject constructor() : AbstractSocketClient() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The last login payload, sent again after a reconnect; null once disconnected on purpose. */
    @Volatile
    private var lastLogin: String? = null

    @Volatile
    private var loginListener: SocketListener? = null

    /** The listeners of the events that the server pushes, by event; each new socket gets them too. */
    private val pushListeners = ConcurrentHashMap<String, Emitter.Listener>()

    /**
     * Hands each [action] event that the server pushes (its payload as a JsonObject) to [listener],
     * in place of the one given before; null stops it.
     */
    fun listen(action: String, listener: Emitter.Listener?) {
        if (pushListeners.remove(action) != null) socket?.off(action)
        if (listener == null) return
        pushListeners[action] = listener
        addListener<JsonObject>(action, listener, JsonObject::class.java)
    }

    override fun connect(url: String, gson: Gson, options: IO.Options) {
        super.connect(url, gson, options)
        pushListeners.forEach { (action, listener) -> addListener<JsonObject>(action, listener, JsonObject::class.java) }
    }

    /**
     * Sends "login" (in WOA mode, so it goes out before the connected flag is set) and, when the
     * server accepted it, marks the session connected, turns reconnect cycling on and flushes what
     * waited. The listener gets the reply, or null when the login failed or timed out.
     */
    suspend fun loginSocket(queries: JSONObject, listener: SocketListener?) {
        lastLogin = queries.toString()
        loginListener = listener
        val reply: Any? = try {
            emitWoaAsync<Any?>("login", queries, Any::class.java)
        } catch (e: Throwable) {
            Log.w(TAG, "socket login failed: ${e.message}")
            listener?.onResponse(null)
            return
        }
        if (isAccepted(reply)) {
            setConnected(true)
            setReconnectEnabled(true)
            flushPendingEmits()
        }
        listener?.onResponse(reply)
    }

    /**
     * Asks the server to cancel the booking, without waiting for an answer: the "cancel" event
     * with {"bookId": bookId}, sent through the usual retry path and given up after 60 s.
     */
    fun cancelBook(bookId: String) {
        val json = JSONObject().put("bookId", bookId)
        scope.launch {
            try {
                withTimeoutOrNull(60_000) {
                    emitWooAsync<Any?>("cancel", json, Any::class.java, false)
                }
            } catch (e: Throwable) {
                Log.w(TAG, "cancel $bookId failed: ${e.message}")
            }
        }
    }

    /**
     * Chat messages are answered through the emit's ack (second ack argument), not through a
     * reply event, so they go out in WOOL mode with a timeout.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> emitChat(action: String, any: Any?, type: Type): T =
        emitAsync<T>(action, any, EmitMode.WOOL, type, true) as T

    override fun disconnect() {
        lastLogin = null
        loginListener = null
        setConnected(false)
        setReconnectEnabled(false)
        cancelTimer()
        super.disconnect()
    }

    override fun onConnected(vararg args: Any?) {
        Log.i(TAG, "socket connected")
    }

    override fun onReconnected(vararg args: Any?) {
        // The server keeps no session across a reconnect: hold other emits until the login has
        // been answered again.
        setConnected(false)
        val login = lastLogin ?: return
        val listener = loginListener
        scope.launch { loginSocket(JSONObject(login), listener) }
    }

    override fun onDisconnected() {
        setConnected(false)
    }

    override fun onReconnectFailed(attempt: Int) {
        Log.w(TAG, "socket reconnect failing, attempt $attempt")
    }

    override fun onReconnectEnabledReset() {
        // After a server-side disconnect, or 20 cycles without success, stop cycling the socket
        // until the next successful login turns it on again.
        setReconnectEnabled(false)
    }

    override fun onSocketError(e: Exception?, count: Int) {
        Log.w(TAG, "socket error #$count: ${e?.message}")
    }

    // The payloads carry the password and the access token: only the event names are logged.
    override fun onEvent(socketEventType: SocketEventType, event: String, any: Any?) {
        AppLogger.log(TAG, "$socketEventType $event")
    }

    override fun onSocketMessage(tag: String, msg: String, arg: Any?) {
        AppLogger.log(tag, msg)
    }

    companion object {
        private const val TAG = "SocketClient"

        /** A login reply counts as accepted unless it is missing or carries a returnCode other than 200. */
        fun isAccepted(reply: Any?): Boolean {
            if (reply == null) return false
            val tree = try {
                Gson().toJsonTree(reply)
            } catch (e: Exception) {
                return true
            }
            if (!tree.isJsonObject) return true
            val code = tree.asJsonObject.get("returnCode") ?: return true
            return code.isJsonPrimitive && code.asJsonPrimitive.isNumber && code.asInt == 200
        }
    }
}
