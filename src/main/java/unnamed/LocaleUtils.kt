package unnamed

import android.content.Context
import android.os.Build
import java.util.Locale

/**
 * The locale the app currently shows, as a language tag (e.g. "en-US"), sent to the menu API so
 * it answers in the driver's language.
 */
object LocaleUtils {

    @JvmStatic
    fun currentLocale(context: Context): String {
        val configuration = context.resources.configuration
        val locale: Locale =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !configuration.locales.isEmpty) {
                configuration.locales[0]
            } else {
                @Suppress("DEPRECATION")
                configuration.locale ?: Locale.getDefault()
            }
        return locale.toLanguageTag()
    }
}
