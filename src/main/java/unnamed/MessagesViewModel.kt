package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import io.socket.emitter.Emitter
import java.util.UUID
import javax.inject.Inject
import org.json.JSONObject

/**
 * The chat of one booking with its passenger or recipient: the lines kept in the store and logged
 * by the server, sent on the "chat" socket event, and those the other side sends pushed on the
 * same event.
 */
class MessagesViewModel @Inject constructor(private val socket: SocketClient) : BaseViewModel() {
    /** The booking's chat, oldest first: as stored, then again with the server's log. */
    val messages = BookingLiveData<List<ChatMessage>>()

    /** A line sent by the driver whose state changed: 1 the server took it, 0 it failed. */
    val sent = BookingLiveData<ChatMessage>()

    /** A line the server pushed (from the other side of any booking; it is stored). */
    val received = BookingLiveData<ChatMessage>()

    private var listening = false

    /** The fleet's translation setting: the address of its translation service, none when empty. */
    fun isTranslationEnabled(): Boolean = !repository.preferredLocale.isNullOrEmpty()

    /** The clock format of the lines' times, 24-hour as the fleet sets it. */
    fun getDateFormat(): String = if (repository.is24HourFormat()) "HH:mm" else "h:mm a"

    fun load(bookId: String) {
        messages.value = repository.localSource.getChatMessages(bookId).orEmpty()
        if (!listening) {
            listening = true
            socket.addListener<ChatMessage>("chat", Emitter.Listener { args ->
                val line = args.firstOrNull() as? ChatMessage ?: return@Listener
                repository.saveChatMessage(line, line.bookId ?: return@Listener)
                received.value = line
            }, ChatMessage::class.java)
        }
        launchRequest(viewModelScope, { repository.remoteSource.loadMessage(bookId) }, { log ->
            log.forEach { repository.saveChatMessage(it, bookId) }
            messages.value = repository.localSource.getChatMessages(bookId).orEmpty()
        })
    }

    /** Sends [text] without its outer blanks to the other side of [bookId]; an empty text is not sent. */
    fun send(bookId: String, text: String): ChatMessage? {
        val content = text.trim()
        if (content.isEmpty()) return null
        val line = ChatMessage().apply {
            this.bookId = bookId
            id = UUID.randomUUID().toString()
            message = content
            isSender = true
            senderAppType = "driver"
            time = System.currentTimeMillis().toString()
        }
        repository.saveChatMessage(line, bookId)
        deliver(line)
        return line
    }

    /** Emits [line] (status 2, sending) and keeps the outcome: 1 once the server acknowledged it, else 0. */
    fun deliver(line: ChatMessage) {
        line.status = 2
        val json = JSONObject().put("bookId", line.bookId).put("id", line.id).put("message", line.message)
        launchRequest(viewModelScope, { repository.sendChatMessage(json) }, {
            line.status = 1
            repository.sendMessage(line, line.bookId ?: "")
            sent.value = line
        }, onError = {
            line.status = 0
            repository.sendMessage(line, line.bookId ?: "")
            sent.value = line
        })
    }

    /** Translates a line into [language] at the fleet's translation service and keeps the translation. */
    fun translate(language: String, message: String, messageId: String): LiveData<TranslationResult?> = liveData {
        val result = apiCall {
            repository.remoteSource.translate(repository.preferredLocale ?: "", language, message,
                repository.displayName ?: "", repository.deviceName ?: "")
        }
        result?.response?.let { repository.updateTranslation(messageId, it) }
        emit(result)
    }
}
