package unnamed

import java.util.Locale

/** Titles written in lower case in the strings, shown with a capital first letter. */
object TextCapitalizer {
    fun capitalize(text: String): String =
        text.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
}
