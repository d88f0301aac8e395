/*
 * Wraps a Socket.IO client so that emits can suspend until a reply event, an ack or a 30-second
 * timeout settles a CompletableDeferred. emitAsync waits for a socket and wires a one-shot
 * response listener and an ack according to the EmitMode. It then hands off to emitWithState,
 * which sends only in CONNECTED state and otherwise retries every 5 seconds through scheduleRetry.
 * Lifecycle events from the socket go through handleSocketEvent, which updates the shared state
 * and error counters and calls the abstract hooks that subclasses implement. connect() must run
 * before any emit or addListener, since it sets gson and creates the socket.
 */
package unnamed

import com.google.gson.Gson
import java.lang.reflect.Type
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import org.json.JSONObject

abstract class AbstractSocketClient {

    /**
     * Set only by connect(), so any parse in an emit or listener before connect() hits an
     * uninitialized lateinit.
     */
    private lateinit var gson: Gson

    var socket: Socket? = null
        private set

    /**
     * Zero means the current socket has not connected yet, which handleSocketEvent uses to choose
     * onConnected over onReconnected.
     */
    private var lastConnectTime: Long = 0L
    /**
     * Marks the start of the current error stretch: set by the first counted error after a reset
     * and by each disconnect, then compared with lastErrorTime while reconnecting.
     */
    private var errorStartTime: Long = 0L
    private var lastErrorTime: Long = 0L
    /**
     * Counts errors since the last connect; it feeds onSocketError and thins logging in
     * logSocketEvent.
     */
    private var errorCount: Int = 0
    /**
     * Counts emits whose retries ran out, across requests; a successful connect does not reset it.
     */
    private var retryCount: Int = 0
    private var reconnectEnabled: Boolean = false
    /**
     * Set from outside through setConnected and cleared on disconnect; unlike connectionState, it
     * gates non-WOA sends in emitWithState.
     */
    private var connected: Boolean = false

    internal val requestIdHeader: String = "x-request-id"
    private val responseTimeKey: String = "rpTime"
    private val maxRetryCount = 6
    /**
     * Keyed by each emit's timeout lambda, so each request has at most one live 30-second timer.
     */
    private val timers = HashMap<Any, Disposable>()
    /**
     * Keyed by action, so at most one pending payload is kept per action.
     */
    private val pendingEmits = HashMap<String, Any>()

    private var connectionState: ConnectionState = ConnectionState.NOT_CONNECTED

    enum class ConnectionState {
        NOT_CONNECTED,
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    enum class EmitMode {
        ON,
        WOO,
        WOOL,
        WOE,
        WOA
    }

    enum class SocketEventType {
        SENT,
        RECEIVED,
        TIMEOUT,
        ON
    }

    @Suppress("SameParameterValue")
    open suspend fun <T> emitAsync(
        action: String,
        any: Any?,
        emitMode: EmitMode,
        type: Type,
        throwExp: Boolean
    ): T? {

        // Start time for both the 30-second socket wait below and the rpTime reported with the
        // response.
        val rpStart = System.nanoTime()

        // Polls every 100 ms for a socket created by connect(), giving up after 30 seconds.
        while (socket == null) {
            delay(100)
            if (TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - rpStart) >= 30000) break
        }

        val readySocket = socket!!
        val deferred = CompletableDeferred<T?>()
        val requestId = UUID.randomUUID().toString()
        var onTimeout: () -> Unit = {}
        var responseListener: Emitter.Listener? = null

        // Only JSONObject payloads get the request id; other payload types are sent unchanged.
        if (any is JSONObject) any.put(requestIdHeader, requestId)

        // When the awaiting coroutine is cancelled, the one-shot listener is removed so a late
        // reply to this action is not consumed by it.
        deferred.invokeOnCompletion {
            if (
                deferred.isCancelled &&
                emitMode !in arrayOf(EmitMode.WOO, EmitMode.WOOL)
            )
                readySocket.off(action, responseListener)
        }

        // WOO and WOOL modes register no response listener: a WOO result comes from the server's ack
        // (as "chat"'s does), a WOOL one only from a timeout.
        if (emitMode !in arrayOf(EmitMode.WOO, EmitMode.WOOL)) {

            // The reply arrives as an event named like the action. A String reply is returned as
            // is; anything else is turned to JSON text and parsed by Gson into type, and a missing
            // reply parses as an empty object.
            responseListener = Emitter.Listener {
                cancelTimer(onTimeout)

                val responseJson = it.getOrNull(0) ?: JSONObject()
                if (!deferred.isCancelled) {
                    val response: T? =
                        if (responseJson is String) responseJson as T
                        else gson.fromJson(responseJson.toString(), type)

                    deferred.complete(response)
                }

                // The id and elapsed time are added after completing, so they reach onEvent but
                // not the parsed result. Example: a reply 250 ms after rpStart is reported with
                // rpTime "250 ms".
                val rpTime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - rpStart)
                if (responseJson is JSONObject)
                    responseJson.put(requestIdHeader, requestId)
                        .put(responseTimeKey, rpTime.toString() + " ms")

                onSocketEvent(SocketEventType.RECEIVED, action, responseJson)
            }
            readySocket.once(action, responseListener)
        }

        val ack = Ack {
            // The "chat" action resolves through the ack when its second ack argument is present,
            // a WOO emit through the first.
            if (!deferred.isCancelled && action == "chat" && it.size > 1 && it[1] != null) {
                cancelTimer(onTimeout)

                // The second ack argument is returned as is when it is a String, otherwise parsed
                // by Gson into type.
                val response: T = if (it[1] is String) it[1] as T else gson.fromJson(it[1].toString(), type)

                deferred.complete(response)
            } else if (!deferred.isCancelled && emitMode == EmitMode.WOO) {
                cancelTimer(onTimeout)
                val reply = it.getOrNull(0)
                // A null or String first argument completes the request unchanged; other values go
                // through Gson.
                deferred.complete(if (reply == null || reply is String) reply as T? else gson.fromJson(reply.toString(), type))
            }
        }

        // Fires when this emit's 30-second timer runs out, or when retries are exhausted and
        // throwExp is set or the mode is WOE. In WOE mode the deferred gets null instead of failing.
        onTimeout = {
            cancelTimer(onTimeout)
            pendingEmits.remove(action)

            if (emitMode !in arrayOf(EmitMode.WOO, EmitMode.WOOL))
                readySocket.off(action, responseListener)

            if (emitMode != EmitMode.WOE && deferred.isActive)
                deferred.completeExceptionally(TimeoutException("timeout"))
            else if (deferred.isActive)
                deferred.complete(null)

            onSocketEvent(SocketEventType.TIMEOUT, action, any)
        }

        // Starts with maxRetryCount retries, so an emit that never finds a usable connection is
        // tried 7 times about 5 seconds apart, roughly 30 seconds in all, before scheduleRetry
        // gives up.
        emitWithState(action, any, emitMode, throwExp, maxRetryCount, ack, onTimeout)

        // Resumes with the parsed reply, with null in WOE mode after a timeout, or by throwing the
        // TimeoutException.
        return deferred.await()
    }

    // The WOA, WOO and ON variants with throwExp set either resolve with the parsed reply or fail
    // with a TimeoutException, so they return T as the caller asks for it (T may itself be
    // nullable). Only WOE, which never fails on timeout, keeps the nullable result.
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> emitWoaAsync(action: String, any: Any?, type: Type): T =
        emitAsync<T>(action, any, EmitMode.WOA, type, true) as T

    /**
     * Passes throwExp false, yet emitWithState and scheduleRetry still time WOE emits, so a
     * missing reply yields null after 30 seconds.
     */
    suspend fun <T> emitWoeAsync(action: String, any: Any?, type: Type): T? =
        emitAsync(action, any, EmitMode.WOE, type, false)

    @Suppress("UNCHECKED_CAST")
    suspend fun <T> emitWooAsync(action: String, any: Any?, type: Type): T =
        emitAsync<T>(action, any, EmitMode.WOO, type, true) as T

    /**
     * With throwExp false no timer is started, so the call finishes only when an ack arrives.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> emitWooAsync(
        action: String,
        any: Any?,
        type: Type,
        throwExp: Boolean
    ): T =
        emitAsync<T>(action, any, EmitMode.WOO, type, throwExp) as T

    @Suppress("UNCHECKED_CAST")
    suspend fun <T> emitOnAsync(action: String, any: Any?, type: Type): T =
        emitAsync<T>(action, any, EmitMode.ON, type, true) as T

    /**
     * Follows socket events and disconnect(); it can read CONNECTED while isConnected is still
     * false.
     */
    val currentConnectionState: ConnectionState
        get() = connectionState

    fun isSocketIdAvailable(): String? {
        return socket?.id()
    }

    val isConnected: Boolean
        get() = connected

    protected abstract fun onDisconnected()

    protected abstract fun onReconnectFailed(attempt: Int)

    protected abstract fun onSocketError(e: Exception?, count: Int)

    protected abstract fun onConnected(vararg args: Any?)

    protected open fun onReconnectEnabledReset() {}

    protected abstract fun onReconnected(vararg args: Any?)

    protected abstract fun onEvent(socketEventType: SocketEventType, event: String, any: Any?)

    protected abstract fun onSocketMessage(tag: String, msg: String, arg: Any?)

    private fun onSocketEvent(socketEventType: SocketEventType, event: String, any: Any?) =
        onEvent(socketEventType, event, any)

    /**
     * Passes the first event argument, or the empty array itself when there is none. Example:
     * errors 11 to 19 are dropped and the 20th is logged; handleSocketEvent raises errorCount
     * before this runs.
     */
    private fun logSocketEvent(tag: String, msg: String, args: Array<out Any?>) {
        // once more than 10 errors occurred, only every 10th one is logged
        if (errorCount > 10 && errorCount % 10 != 0) return

        onSocketMessage(tag, msg, if (args.isNotEmpty()) args[0] else args)
    }

    fun <T> addListener(
        action: String, listener: Emitter.Listener, type: Type
    ): AbstractSocketClient {

        // Registers only on a socket that already exists; called before connect(), it adds
        // nothing, and a socket replaced by connect() takes its listeners with it.
        socket?.on(action) {
            // When the server asks for an ack, the callback is the last argument and is answered
            // with the action name.
            if (it.size > 1) (it[it.size - 1] as Ack).call(action)

            val json = it.getOrNull(0) ?: JSONObject()

            // The listener receives the Gson-parsed object, while onEvent gets the raw JSON.
            listener.call(gson.fromJson<Any>(json.toString(), type))

            onSocketEvent(SocketEventType.ON, action, json)
        }

        return this
    }

    private fun handleSocketEvent(event: String, args: Array<out Any?>) {
        when (event) {

            "connect" -> {
                // The state is set before the debounce, so even a connect ignored below leaves the
                // client CONNECTED.
                connectionState = ConnectionState.CONNECTED

                val now = System.currentTimeMillis()
                val previousConnectTime = lastConnectTime
                // Connect and reconnect events within one second count as one; a reconnect 400 ms
                // after a connect calls no hook.
                if (now - previousConnectTime < 1000) return

                lastConnectTime = now
                lastErrorTime = 0
                errorCount = 0
                errorStartTime = 0

                if (previousConnectTime > 0)
                    onReconnected(*args)
                else
                    onConnected(*args)

                // Only refer_user payloads are resent here; flushPendingEmits sends the rest.
                emitPendingReferUser()
            }

            "error" -> {
                val errorTime = System.currentTimeMillis()
                // Errors less than one second after the last counted one are ignored entirely.
                if (errorTime - lastErrorTime < 1000) return

                if (errorStartTime == 0L) errorStartTime = errorTime

                lastErrorTime = errorTime

                // Arguments that are not exceptions reach the hook as null.
                onSocketError(args[0] as? Exception, ++errorCount)
            }

            "disconnect" -> {
                connectionState = ConnectionState.DISCONNECTED
                connected = false
                // Opens the error window that the reconnecting branch measures.
                errorStartTime = System.currentTimeMillis()
                // Only the server-initiated disconnect reason, compared case-insensitively,
                // triggers onReconnectEnabledReset.
                if (args.isNotEmpty() && "io server disconnect".equals(args[0].toString(), true))
                    onReconnectEnabledReset()
                onDisconnected()
            }

            "reconnecting" -> {
                connectionState = ConnectionState.CONNECTING
                // Reports failure once the last error came more than 25 seconds after the window
                // began; a disconnect at 0 s and an error at 26 s gives 26000 > 25000. The first
                // argument is taken as the attempt number.
                if (lastErrorTime - errorStartTime > 25000)
                    onReconnectFailed((args[0] as Int))
            }
        }
    }

    fun setReconnectEnabled(reconnectEnabled: Boolean) {
        this.reconnectEnabled = reconnectEnabled
    }

    fun setConnected(connected: Boolean) {
        this.connected = connected
    }

    private fun emitPendingReferUser() {
        // Iterates over a copy so entries can be removed from pendingEmits during the loop.
        for (entry in HashMap(pendingEmits).entries) {
            if (entry.key == "refer_user") {
                socket?.emit(entry.key, arrayOf(entry.value)) {}
                pendingEmits.remove(entry.key)
            }
        }
    }

    fun flushPendingEmits() {
        for (entry in HashMap(pendingEmits).entries) {
            socket?.emit(entry.key, arrayOf(entry.value)) {}
            pendingEmits.remove(entry.key)
        }
    }

    /**
     * Starts timeout for a specific emit
     * @param key the emit which has a timeout (its own timeout callback)
     * @param timeout callback executed when timeout happens
     */
    @Synchronized
    fun startTimeout(key: Any, timeout: () -> Unit) {
        // Only one timer is kept per key, so a retry of the same emit replaces its earlier
        // timeout, while other emits of the action keep theirs.
        cancelTimer(key)

        // Both the timer's tick and any error from it run the callback, so either way the request
        // ends.
        timers[key] = Observable.timer(30000, TimeUnit.MILLISECONDS)
            .subscribeOn(AppSchedulers.io())
            .subscribe({ timeout() }, { timeout() })
    }

    @Synchronized
    fun cancelTimer(event: Any? = null) {
        // With no key, every timer is disposed and the map emptied.
        if (event != null)
            timers[event]?.let {
                // If dispose throws, the exception is swallowed and the entry stays in the map.
                try {
                    it.dispose()
                    timers.remove(event)
                } catch (e: Throwable) {
                }
            }
        else
            timers.iterator().forEach {
                it.value.dispose()
            }.also { timers.clear() }
    }

    /**
     * after 5th reconnection attempt, socket trying to reconnect again resets with disconnection and connection actions
     * after 20 attempts, the counter is reset and [onReconnectEnabledReset] is called
     */
    private fun checkReconnect() {
        if (!reconnectEnabled) return

        // Calls 1 to 5 only count; calls 6 to 20 force a disconnect and connect; the 21st resets
        // the counter to 0 and calls the hook instead.
        if (++retryCount <= 5) return

        if (retryCount > 20) {
            retryCount = 0
            onReconnectEnabledReset()
            return
        }

        socket?.disconnect()
        socket?.connect()
    }

    private fun emitWithState(
        action: String,
        any: Any?,
        emitMode: EmitMode,
        throwExp: Boolean,
        retry: Int,
        ack: Ack,
        timeout: () -> Unit
    ) {
        when (connectionState) {

            ConnectionState.CONNECTED -> {
                // WOA emits skip the connected flag and go out whenever the state is CONNECTED.
                if (!connected && emitMode != EmitMode.WOA)
                    return scheduleRetry(retry, this, throwExp, timeout, action, any, emitMode, ack)

                // Only throwExp and WOE emits get a 30-second timer.
                if (throwExp || emitMode == EmitMode.WOE)
                    startTimeout(timeout, timeout)

                socket?.emit(action, arrayOf(any), ack)
                onSocketEvent(SocketEventType.SENT, action, any)
            }

            ConnectionState.DISCONNECTED,
            ConnectionState.CONNECTING,
            -> {
                // Forces a fresh connection attempt on each pass, then waits for the next retry.
                socket?.disconnect()
                socket?.connect()
                scheduleRetry(retry, this, throwExp, timeout, action, any, emitMode, ack)
            }

            else -> scheduleRetry(retry, this, throwExp, timeout, action, any, emitMode, ack)
        }
    }

    /**
     * Gson is stored first because listeners and emits parse with it.
     */
    open fun connect(url: String, gson: Gson, options: IO.Options) {
        this.gson = gson

        // Replacing a socket clears the timing and error counters so its first connect calls
        // onConnected; connectionState and retryCount carry over.
        if (socket != null) {
            socket?.disconnect()
            lastConnectTime = 0
            errorStartTime = 0
            lastErrorTime = 0
            errorCount = 0
            socket = null
        }

        // Handlers are attached before connect() below so no early event is missed; reconnect
        // events reuse the connect path, and all three error kinds share the error path.
        socket = IO.socket(url, options).apply {

            on(Socket.EVENT_CONNECT) {
                handleSocketEvent("connect", it)
                logSocketEvent("SocketEvent", "socket connected", it)
            }

            on(Socket.EVENT_CONNECTING) {
                logSocketEvent("SocketEvent", "socket connecting", it)
            }

            on(Socket.EVENT_CONNECT_ERROR) {
                handleSocketEvent("error", it)
                logSocketEvent("SocketEvent", "socket connect error", it)
            }

            on(Socket.EVENT_ERROR) {
                handleSocketEvent("error", it)
                logSocketEvent("SocketEvent", "socket error", it)
            }

            on(Socket.EVENT_DISCONNECT) {
                handleSocketEvent("disconnect", it)
                logSocketEvent("SocketEvent", "socket disconnect", it)
            }

            on(Socket.EVENT_RECONNECT) {
                handleSocketEvent("connect", it)
                logSocketEvent("SocketEvent", "socket reconnect", it)
            }

            on(Socket.EVENT_RECONNECTING) {
                handleSocketEvent("reconnecting", it)
                logSocketEvent("SocketEvent", "socket reconnecting", it)
            }

            on(Socket.EVENT_RECONNECT_ERROR) {
                handleSocketEvent("error", it)
                logSocketEvent("SocketEvent", "socket reconnect error", it)
            }

        }

        socket?.connect()
    }

    val isStateConnected: Boolean
        get() = connectionState == ConnectionState.CONNECTED

    /**
     * Disconnects the socket and marks the connection state as disconnected
     */
    open fun disconnect() {
        // The state is set first; an emit made in this state calls connect() on the socket itself.
        connectionState = ConnectionState.DISCONNECTED
        socket?.disconnect()
    }

    private fun scheduleRetry(
        retry: Int,
        socketClient: AbstractSocketClient,
        throwExp: Boolean,
        timeout: () -> Unit,
        action: String,
        any: Any?,
        emitMode: EmitMode,
        ack: Ack
    ) {
        // Each retry runs in a new coroutine scope on the default dispatcher after a 5-second
        // delay, with one fewer retry left.
        if (retry > 0)
            CoroutineScope(Dispatchers.Default).launch {
                delay(5000)
                socketClient.emitWithState(action, any, emitMode, throwExp, retry - 1, ack, timeout)
            }
        else {
            // Once retries are used up, counts one reconnect attempt and ends the request when
            // throwExp is set or the mode is WOE.
            checkReconnect()

            if (throwExp || emitMode == EmitMode.WOE) timeout()
        }
    }
}
