package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens a web page in the phone's browser, built with [Builder]; [launch] shows [Uri]. */
class TabsLauncher private constructor(private val showTitle: Boolean) {

    fun launch(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (showTitle) intent.putExtra(Intent.EXTRA_TITLE, uri.host)
        context.startActivity(intent)
    }

    class Builder {
        private var showTitle = true

        /** Whether the page's title is shown over it. */
        fun setOption(showTitle: Boolean) = apply { this.showTitle = showTitle }

        fun build() = TabsLauncher(showTitle)
    }
}
