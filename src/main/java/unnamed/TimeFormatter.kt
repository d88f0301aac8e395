package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Durations shown as clock text. */
object TimeFormatter {
    /** [millis] as a duration in [pattern], e.g. 90000 with "mm:ss" gives "01:30". */
    fun format(millis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))
}

/** What a chat line holds: 0 an image, 1 a voice clip (both by their address), 2 text. */
fun resolveMediaType(message: String): Int {
    val path = message.substringBefore('?').lowercase(Locale.US)
    if (!path.startsWith("http://") && !path.startsWith("https://")) return 2
    return when (path.substringAfterLast('.')) {
        "jpg", "jpeg", "png", "gif", "webp" -> 0
        "mp3", "m4a", "aac", "wav", "ogg", "amr", "3gp" -> 1
        else -> 2
    }
}
