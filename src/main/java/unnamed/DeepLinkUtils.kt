package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * The app's own links (scheme "wezfleetd", e.g. "wezfleetd://event?eventId=..."): each opens the
 * screen of the app that declares it in the manifest, with the link's query parameters as extras
 * ("true" and "false" as booleans).
 */
object DeepLinkUtils {

    const val SCHEME = "wezfleetd"

    /** The intent that opens [link], or null when it is not one of the app's links or no screen takes it. */
    @JvmStatic
    fun resolveDeepLink(link: String?, context: Context): Intent? {
        val uri = Uri.parse(link ?: return null)
        if (uri.scheme != SCHEME) return null
        val intent = Intent(Intent.ACTION_VIEW, uri).setPackage(context.packageName)
        if (context.packageManager.resolveActivity(intent, 0) == null) return null
        for (name in uri.queryParameterNames) {
            val value = uri.getQueryParameter(name)
            if (value == "true" || value == "false") intent.putExtra(name, value.toBoolean())
            else intent.putExtra(name, value)
        }
        return intent
    }
}

/** [DeepLinkUtils.resolveDeepLink] for this link. */
fun String?.resolveDeepLink(context: Context): Intent? = DeepLinkUtils.resolveDeepLink(this, context)

/** This text as a [Uri]. */
fun String.O0(): Uri = Uri.parse(this)
